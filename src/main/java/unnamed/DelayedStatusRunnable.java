/*
 * Meant to be posted to run later, it hides the scan fragment's status layout.
 */
package unnamed;

import android.view.View;

import cn.garretix.sightplus.ScanFragment;

/**
 * Hides the scan page's status panel after its hint has shown for a while.
 */
public class DelayedStatusRunnable implements Runnable {
    private final ScanFragment fragment;

    public DelayedStatusRunnable(ScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The layout may be gone by the time this runs, so it is checked for null first.
        if (ScanFragment.getStatusLayout(fragment) != null) {
            ScanFragment.getStatusLayout(fragment).setVisibility(View.GONE);
        }
    }
}
