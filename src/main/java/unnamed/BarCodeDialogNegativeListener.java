/*
 * Click listener for the bar-code dialog's negative button; it makes UnityReceiver leave the code
 * page, just as cancelling does.
 */
package unnamed;

import android.content.DialogInterface;

import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.unity.UnityReceiver;

/** "Cancel" on the bar-code dialog: Unity leaves bar-code mode. */
public class BarCodeDialogNegativeListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public BarCodeDialogNegativeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UnityReceiver.onLeaveCodePage();
    }
}
