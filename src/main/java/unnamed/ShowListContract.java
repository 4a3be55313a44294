/*
 * Callback contract for the featured show grid: a loaded page model, or a failure with no detail.
 */
package unnamed;

import cn.garretix.sightplus.domain.found.ShowListModel;

/**
 * The featured show grid and its presenter.
 */
public interface ShowListContract {
    interface ShowListView {
        void onShowListLoaded(ShowListModel model);

        void onLoadFailed();
    }
}
