/*
 * One callback pair for the follows tab: a parsed page on success, and a call with no details on
 * failure.
 */
package unnamed;

import cn.garretix.sightplus.domain.found.ShowListModel;

/**
 * The follows tab (shows of the users one follows) and its presenter.
 */
public interface FollowShowContract {
    interface Callback {
        void onShowsLoaded(ShowListModel model);

        void onShowsLoadFailed();
    }
}
