/*
 * View callback for one page of praised AR items, or a failure that carries no payload.
 */
package unnamed;

import cn.garretix.sightplus.domain.mypraise.MPPlayResponse;

/**
 * The praised plays list and its presenter.
 */
public interface PlayPraiseContract {

    interface ViewCallback {
        void onLoadSuccess(MPPlayResponse response);

        void onLoadFailure();
    }
}
