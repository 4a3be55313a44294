/*
 * Request success handler that writes a returned profile JSON into the application's stored
 * profile through ProfileUtil; the activity is used only to reach the application object.
 */
package unnamed;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.ProfileActivity;
import cn.garretix.sightplus.general.utils.ProfileUtil;
import cn.garretix.sightplus.net.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a profile that the server returned.
 */
public class ProfileSuccessCallback implements RequestUtil.FJRequestSuccessCallback {
    private final ProfileActivity activity;

    public ProfileSuccessCallback(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject result) throws JSONException {
        // A null result is ignored and leaves the stored profile unchanged.
        if (result != null) {
            ProfileUtil.updateFromJSON((SightPlusApplication) activity.getApplication(), result);
        }
    }
}
