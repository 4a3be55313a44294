/*
 * Only the callback half is declared; ActivePresenter calls onActiveLoaded when a usable page of
 * shows arrives.
 */
package unnamed;

import cn.garretix.sightplus.domain.showactive.ActiveResponse;

/**
 * A tab of an activity's shows and its presenter.
 */
public interface ActiveContract {
    interface Callback {
        void onActiveLoaded(ActiveResponse activeRes);
    }
}
