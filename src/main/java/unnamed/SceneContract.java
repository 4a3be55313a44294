/*
 * Two pairs of success and failure callbacks, one for the scene catalogue and one for the
 * favorites list, so the picker can handle either request failing on its own.
 */
package unnamed;

import cn.garretix.sightplus.domain.ar.ZTCFavResponse;
import cn.garretix.sightplus.model.ARResult;

/** The AR scene picker's replies from SceneEntryPresenter. */
public interface SceneContract {
    interface Callback {
        void onArResult(ARResult result);

        void onArError();

        void onFavResult(ZTCFavResponse result);

        void onFavError();
    }
}
