/*
 * Positive-button handler that swaps the visible AR page for the bar-code page in one fragment
 * transaction and then starts Unity's bar-code scan.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

import cn.garretix.sightplus.CodeFragment;
import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.unity.UnityReceiver;

/**
 * "Open camera": the bar-code page goes over the scan or show page (back returns to it) and Unity
 * starts scanning bar codes.
 */
public class BarCodeDialogPositiveListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public BarCodeDialogPositiveListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (String tag : new String[]{MainActivity.FRAG_SCAN, MainActivity.FRAG_SHOW}) {
            Fragment fragment = fm.findFragmentByTag(tag);
            // Only visible pages are hidden, and they are not removed, so they keep their state
            // under the code page.
            if (fragment != null && fragment.isVisible()) {
                transaction.hide(fragment);
            }
        }
        // Because the transaction is on the back stack, popping it undoes the add and the hides
        // together, so the earlier page shows again.
        transaction.add(R.id.fragment_container, CodeFragment.newInstance(null, null), MainActivity.FRAG_CODE)
                .addToBackStack(MainActivity.FRAG_CODE)
                .commit();
        UnityReceiver.startBarCodeScan();
    }
}
