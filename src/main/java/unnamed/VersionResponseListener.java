package unnamed;

import com.android.volley.Response;

import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.ResponseModel.AppVersionInfo;
import cn.garretix.sightplus.util.UpdateChecker;

/** Offers the update that the version reply announces: forced, or ignorable for a week. */
public class VersionResponseListener implements Response.Listener<AppVersionInfo> {
    private final MainActivity activity;

    public VersionResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(AppVersionInfo info) {
        if (info == null || activity.isFinishing()) {
            return;
        }
        UpdateChecker checker = new UpdateChecker(activity, info);
        if (checker.forceUpdate()) {
            activity.showForceUpdateDialog(checker);
        } else if (checker.needsUpdate()) {
            activity.showUpdateDialog(checker);
        }
    }
}
