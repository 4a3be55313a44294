/*
 * Makes back on the forced-update dialog close the dialog and finish MainActivity.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.garretix.sightplus.MainActivity;

/** Back on the forced-update dialog leaves the app instead of skipping the update. */
public class ForceUpdateKeyListener implements DialogInterface.OnKeyListener {
    private final MainActivity activity;

    public ForceUpdateKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only back is handled. Returning true stops the dialog's default cancel, and other keys
        // return false and keep their usual behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            activity.finish();
            return true;
        }
        return false;
    }
}
