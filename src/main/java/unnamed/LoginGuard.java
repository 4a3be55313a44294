package unnamed;

import android.app.Activity;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.NavigateUtils;

/**
 * Runs an action only for a logged-in user; otherwise opens the login screen instead.
 */
public class LoginGuard {
    public static final int REQUEST_LOGIN = 199;

    /** One answer under the two names the pages use; each implements one of them. */
    public interface LoginCallback {
        default void onSuccess() {
            onLoggedIn();
        }

        default void onLoggedIn() {
        }
    }

    public static void check(Activity activity, LoginCallback callback) {
        if (SightPlusApplication.getApplication().user().getToken().length() > 0) {
            callback.onSuccess();
        } else {
            NavigateUtils.navigateToLogin(activity, REQUEST_LOGIN);
        }
    }
}
