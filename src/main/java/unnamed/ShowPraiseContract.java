/*
 * Callback contract for the praised shows: a loaded response, or a failure with no detail.
 */
package unnamed;

import cn.garretix.sightplus.domain.mypraise.MPShowResponse;

/**
 * The praised shows list and its presenter.
 */
public interface ShowPraiseContract {

    interface ViewCallback {
        void onLoadSuccess(MPShowResponse response);

        void onLoadFailure();
    }
}
