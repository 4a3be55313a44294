/*
 * Handles the download button of a forced update: it opens the update address from UpdateChecker
 * in another app, then finishes MainActivity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.util.UpdateChecker;

/** "Download now" of a forced update: opens the download address and closes the app. */
public class ForceUpdateClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final UpdateChecker checker;

    public ForceUpdateClickListener(MainActivity activity, UpdateChecker checker) {
        this.activity = activity;
        this.checker = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The address is read from getUpdateInfo when the click happens, so the update info must
        // already be loaded when the dialog is shown.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(checker.getUpdateInfo().getUrl())));
        activity.finish();
    }
}
