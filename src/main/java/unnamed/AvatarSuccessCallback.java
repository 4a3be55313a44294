/*
 * Chains the profile screen's profile handler with an avatar reload when the upload succeeds.
 */
package unnamed;

import cn.garretix.sightplus.UI.Me.ProfileActivity;
import cn.garretix.sightplus.net.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The avatar upload's reply: the profile (with the new avatar URL) is stored, then the new avatar
 * is shown.
 */
public class AvatarSuccessCallback implements RequestUtil.FJRequestSuccessCallback {
    private final ProfileActivity activity;

    public AvatarSuccessCallback(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject result) throws JSONException {
        ProfileActivity.getProfileSuccessCallback(activity).onSuccess(result);
        // Runs after the profile is stored; a null result or a missing avatar key passes an empty
        // URL.
        ProfileActivity.loadAvatar(activity, result == null ? "" : result.optString("avatar", ""));
    }
}
