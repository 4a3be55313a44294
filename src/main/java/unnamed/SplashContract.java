/*
 * Callbacks for the splash presenter: onStateLoaded receives the parsed reply, onStateFailed
 * receives the error model.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/** Splash page and its presenter: the dial-code list, or null on a network error. */
public interface SplashContract {

    interface SplashView {
        void onStateLoaded(BaseModel result);

        void onStateFailed(BaseModel errorResult);
    }
}
