/*
 * Dispatches every click on the scan fragment by view id. It switches the fragment's home, AR,
 * explore, status and scan layouts through ScanFragment's static accessors and drives the scanner
 * through UnityReceiver. Clicks are dropped while the fragment reports a pending state.
 * Home-layout clicks are recorded before any branch runs, so the recording sees the layouts as
 * they were before this click changed them.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import cn.garretix.sightplus.FoundActivity;
import cn.garretix.sightplus.InputFragment;
import cn.garretix.sightplus.R;
import cn.garretix.sightplus.ScanFragment;
import cn.garretix.sightplus.ScanHelpActivity;
import cn.garretix.sightplus.unity.UnityReceiver;
import cn.garretix.sightplus.util.ArLog;

/**
 * Clicks of the scan page. On the home layout the recognition icons and the scan button start
 * scanning, the other icons open the found feed; on the scanning layout the close icon returns
 * home, the warning and retry icons restart the scan, and the tabs open code entry, scanning or
 * the scan help. Clicks on the home layout go to the rate counter ("directRe").
 */
public class ScanClickListener implements View.OnClickListener {
    private final ScanFragment fragment;

    public ScanClickListener(ScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // While the fragment is pending nothing runs, not even the logging and recording below.
        if (ScanFragment.isPending(fragment)) {
            return;
        }
        int id = v.getId();
        ArLog.d(ScanFragment.getLogTag(fragment), "click " + id);
        Activity activity = fragment.getActivity();
        // This is checked before any branch hides the home layout, so a tap on the scan button is
        // still counted.
        if (ScanFragment.getHomeLayout(fragment).getVisibility() == View.VISIBLE) {
            ScanFragment.recordDirectRecognitionFor(fragment, id);
        }
        // Shows the AR and explore layouts in place of home first, then starts scanning and its
        // on-screen UI.
        if (id == R.id.scan_baby_icon || id == R.id.scan_mode_icon || id == R.id.scan_scan_button) {
            ScanFragment.getHomeLayout(fragment).setVisibility(View.GONE);
            ScanFragment.getArLayout(fragment).setVisibility(View.VISIBLE);
            ScanFragment.getExploreLayout(fragment).setVisibility(View.VISIBLE);
            UnityReceiver.startScanning();
            UnityReceiver.showScanUi();
        } else if (id == R.id.scan_icon || id == R.id.scan_baby_badge || id == R.id.scan_right_button) {
            activity.startActivity(new Intent(activity, FoundActivity.class));
        } else if (id == R.id.scan_close_icon) {
            // Undoes the start branch and also hides the AR icon, which the start branch never
            // shows.
            ScanFragment.getArIcon(fragment).setVisibility(View.GONE);
            ScanFragment.getArLayout(fragment).setVisibility(View.GONE);
            ScanFragment.getExploreLayout(fragment).setVisibility(View.GONE);
            ScanFragment.getHomeLayout(fragment).setVisibility(View.VISIBLE);
            UnityReceiver.stopScanning();
            UnityReceiver.hideScanUi();
        } else if (id == R.id.scan_warn_icon || id == R.id.scan_retry_icon) {
            ScanFragment.getStatusLayout(fragment).setVisibility(View.GONE);
            UnityReceiver.restartScan();
        } else if (id == R.id.scan_radio_first) {
            // The input fragment is looked up by its tag, so repeated taps reuse one instance
            // instead of stacking new ones. Both paths hide this fragment and add to the back
            // stack, so Back returns to scanning.
            Fragment input = activity.getFragmentManager().findFragmentByTag("main_input");
            if (input == null) {
                input = InputFragment.newInstance(null, null);
                activity.getFragmentManager().beginTransaction().hide(fragment)
                        .add(R.id.fragment_container, input, "main_input").addToBackStack(null).commit();
            } else {
                activity.getFragmentManager().beginTransaction().hide(fragment)
                        .show(input).addToBackStack(null).commit();
            }
            // The camera preview stays paused while code entry covers the scanner.
            UnityReceiver.pausePreview();
        } else if (id == R.id.scan_radio_third) {
            activity.startActivity(new Intent(activity, ScanHelpActivity.class));
        } else if (id == R.id.scan_radio_second) {
            ScanFragment.getScanLayout(fragment).setVisibility(View.VISIBLE);
        }
    }
}
