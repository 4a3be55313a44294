/*
 * ActiveInfoPresenter answers a request with onActiveInfoLoaded when details arrive and with
 * onLoadFailed otherwise.
 */
package unnamed;

import cn.garretix.sightplus.domain.showactive.ActiveInfoResponse;

/**
 * The activity page and the presenter of its details.
 */
public interface ActiveInfoContract {
    interface Callback {
        void onActiveInfoLoaded(ActiveInfoResponse activeRes);

        void onLoadFailed();
    }
}
