/*
 * Handles the decline button of the rate reminder: a click only dismisses the dialog, and nothing
 * is opened or stored.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Rate us" declined: closes the reminder (it is not shown again).
 */
public class DirectRemindNegativeListener implements DialogInterface.OnClickListener {

    public DirectRemindNegativeListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
