/*
 * Handles the version reply: stores it on the application, then shows either the forced update
 * dialog or the optional one, as UpdateChecker decides.
 */
package unnamed;

import com.android.volley.Response;

import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.ResponseModel.AppVersionResponse;
import cn.garretix.sightplus.util.UpdateChecker;

/** Offers the update that the version reply announces: forced, or ignorable for a week. */
public class VersionResponseListener implements Response.Listener<AppVersionResponse.AppVersionInfo> {
    private final MainActivity activity;

    public VersionResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(AppVersionResponse.AppVersionInfo info) {
        // A null reply or a closing activity stops here, so no dialog opens on an activity that is
        // finishing.
        if (info == null || activity.isFinishing()) {
            return;
        }
        ((SightPlusApplication) activity.getApplication()).setAppVersion(info);
        UpdateChecker checker = new UpdateChecker(activity, info);
        // The forced check comes first, so a reply that is both forced and newer gets only the
        // forced dialog; when neither holds, nothing is shown.
        if (checker.forceUpdate()) {
            activity.showForceUpdateDialog(checker);
        } else if (checker.needsUpdate()) {
            activity.showUpdateDialog(checker);
        }
    }
}
