/*
 * Cancel listener for the bar-code dialog; any cancel, including dialog.cancel() from a key
 * handler, makes UnityReceiver leave the code page.
 */
package unnamed;

import android.content.DialogInterface;

import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.unity.UnityReceiver;

/** The bar-code dialog was dismissed without a choice: Unity leaves bar-code mode. */
public class BarCodeDialogCancelListener implements DialogInterface.OnCancelListener {
    private final MainActivity activity;

    public BarCodeDialogCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        UnityReceiver.onLeaveCodePage();
    }
}
