/*
 * Sends one request for the dial-code list without parameters and routes the StateBean result or
 * the error to the splash view.
 */
package unnamed;

import cn.garretix.sightplus.domain.login.StateBean;

/** Loads the country dial codes (StateBean) from the passport service for the login screen. */
public class SplashPresenter {
    static final String STATE_CODES = "http://passport.service.example/mobile/get-state-code";

    private final SplashContract.SplashView view;

    public SplashPresenter(SplashContract.SplashView view) {
        this.view = view;
    }

    public void loadStateCodes() {
        // The method references bind the view held since construction, and each call sends a new
        // request.
        ModelRequest.send(STATE_CODES, null, StateBean.class, view::onStateLoaded, view::onStateFailed);
    }
}
