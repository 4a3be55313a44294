/*
 * Handles a failed avatar upload by toasting the server's error message, or a fixed
 * network-unavailable string when the request threw.
 */
package unnamed;

import android.widget.Toast;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.UI.Me.ProfileActivity;
import cn.garretix.sightplus.net.RequestUtil;

/**
 * A failed avatar upload: the server's message, or the network error text.
 */
public class AvatarErrorCallback implements RequestUtil.FJRequestErrorCallback, RequestUtil.FJRequestExceptionCallback {
    private final ProfileActivity activity;

    /**
     * The second argument is not stored.
     */
    public AvatarErrorCallback(ProfileActivity activity, Object unused) {
        this.activity = activity;
    }

    @Override
    public void onError(String code, String errMsg) {
        // The error code is ignored; only errMsg is shown.
        Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onException(Exception exception) {
        Toast.makeText(activity, R.string.msg_network_not_arailable, Toast.LENGTH_SHORT).show();
    }
}
