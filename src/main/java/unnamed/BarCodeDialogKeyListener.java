/*
 * Key listener that turns Back on the bar-code dialog into a cancel, which runs the dialog's
 * cancel listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.garretix.sightplus.MainActivity;

/** Back on the bar-code dialog cancels it. */
public class BarCodeDialogKeyListener implements DialogInterface.OnKeyListener {
    private final MainActivity activity;

    public BarCodeDialogKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on key-up cancels once per press; key-down and other keys return false and
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.cancel();
            return true;
        }
        return false;
    }
}
