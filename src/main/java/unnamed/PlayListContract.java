/*
 * Callback through which the hot list loader reports a loaded page or any failure.
 */
package unnamed;

import cn.garretix.sightplus.domain.found.PlayModel;

/**
 * The hot list and its presenter.
 */
public interface PlayListContract {
    interface Callback {
        void onPlayListLoaded(PlayModel playModel);

        void onPlayListFailed();
    }
}
