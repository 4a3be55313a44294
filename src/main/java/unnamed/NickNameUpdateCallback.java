/*
 * Handles the three outcomes of a nickname change request for ProfileActivity. A success applies
 * the nickname the callback was built with, a server error shows its message, and an exception
 * shows the generic network message.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.UI.Me.ProfileActivity;
import cn.garretix.sightplus.general.utils.ProfileUtil;
import cn.garretix.sightplus.net.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nickname update's reply: on success the label shows the new nickname, the input closes and
 * the session keeps it; on failure a toast.
 */
public class NickNameUpdateCallback implements RequestUtil.FJRequestSuccessCallback,
        RequestUtil.FJRequestErrorCallback, RequestUtil.FJRequestExceptionCallback {
    private final ProfileActivity activity;
    private final String nickName;

    public NickNameUpdateCallback(ProfileActivity activity, String nickName) {
        this.activity = activity;
        this.nickName = nickName;
    }

    @Override
    public void onSuccess(JSONObject result) throws JSONException {
        // The reply body is not read; the label gets the nickname that was sent.
        ProfileActivity.getNickNameText(activity).setText(nickName);
        ProfileActivity.getNickNameText(activity).setVisibility(View.VISIBLE);
        // INVISIBLE keeps the input's space in the layout while the label shows.
        ProfileActivity.getNickNameInput(activity).setVisibility(View.INVISIBLE);
        // Only the nickname field goes to ProfileUtil; the rest of the profile is not part of this
        // update.
        ProfileUtil.updateFromJSON((SightPlusApplication) activity.getApplication(),
                new JSONObject().put("nickname", nickName));
    }

    @Override
    public void onError(String code, String errMsg) {
        Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onException(Exception exception) {
        Toast.makeText(activity, R.string.msg_network_not_arailable, Toast.LENGTH_SHORT).show();
    }
}
