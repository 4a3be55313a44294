/*
 * Runs an action only when the application's user has a non-empty token. Otherwise the login
 * screen is opened through the navigation helper with 200, and the action is not run.
 */
package unnamed;

import android.app.Activity;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.NavigateUtils;

/**
 * Runs an action that needs a logged-in user, or opens the login screen instead.
 */
public class LoginGuard {

    /**
     * The action to run for a logged-in user.
     */
    public interface LoginCallback {
        void onLoggedIn();
    }

    public static void check(Activity activity, LoginCallback callback) {
        if (((SightPlusApplication) activity.getApplication()).user().getToken().length() > 0) {
            callback.onLoggedIn();
        } else {
            NavigateUtils.navigateToLogin(activity, 200);
        }
    }
}
