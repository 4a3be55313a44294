/*
 * Handles the accept button of the rate reminder. The dialog is dismissed first, then a view
 * intent is started for this app's page under the market: scheme.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Rate us" accepted: opens the app's page in the market app.
 */
public class DirectRemindPositiveListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public DirectRemindPositiveListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            // The address is built from getPackageName(). If no installed app handles market:
            // links, the ActivityNotFoundException is caught and only printed, and the user stays
            // on the current screen.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
