package unnamed;

import android.app.Activity;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.NavigateUtils;

/**
 * Runs an action that needs a logged-in user, or opens the login screen instead.
 */
public class LoginGuard {

    /**
     * The action; pages implement it as onLoggedIn or as onSuccess.
     */
    public interface LoginCallback {
        default void onLoggedIn() {
            onSuccess();
        }

        default void onSuccess() {
        }
    }

    public static void check(Activity activity, LoginCallback callback) {
        if (((SightPlusApplication) activity.getApplication()).user().getToken().length() > 0) {
            callback.onLoggedIn();
        } else {
            NavigateUtils.navigateToLogin(activity, 200);
        }
    }
}
