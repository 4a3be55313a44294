/*
 * Test helper that drives MainActivity through Robolectric. start resets static flags on
 * MainActivity, ScanFragment, ShowFragment and the application so each launch begins from the same
 * state, then builds and sets up the activity. launch also reports the Unity player as loaded and
 * drains the main looper. Queries find fragments by tag, and Unity messages and toasts are read
 * from Robolectric's log and toast shadows.
 */
package cn.garretix.sightplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.garretix.sightplus.plugin.UIPlugin;

/**
 * Starts MainActivity as its launcher does and lets Unity report that its player has loaded; reads
 * what the screen shows and what Unity was sent.
 */
class ArHost {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Launches with the extras of a re-entry from the gallery: the scan page. */
    ArHost scanPage() {
        return launch(new Intent().putExtra("type", "11"));
    }

    ArHost launch(Intent intent) {
        return start(intent).unityLoaded();
    }

    /** The launch up to the splash, before Unity reports its player loaded. */
    ArHost start(Intent intent) {
        // Static fields keep their values between tests in one JVM, so they are reset before every
        // build; these two are set by reflection.
        ReflectionHelpers.setStaticField(MainActivity.class, "bInitOnce", false);
        ReflectionHelpers.setStaticField(ScanFragment.class, "arFound", false);
        ShowFragment.hidden = false;
        ShowFragment.untrackPending = false;
        ShowFragment.setUiEnabled(true);
        ShowFragment.setPendingCapture(false);
        SightPlusApplication.setShowedCaptureLayout(false);
        SightPlusApplication.setShowedCaptureAnimation(false);
        // setup drives the activity through create, start, resume and on to visible, so its views
        // and fragments exist on return.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return this;
    }

    ArHost unityLoaded() {
        UIPlugin.onUnityPlayerLoaded();
        // Runs the main-thread tasks posted in response to the load, so the resulting screen is in
        // place before the caller checks it.
        idle();
        return this;
    }

    void close() {
        controller.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    boolean shows(String tag) {
        Fragment fragment = fragment(tag);
        // A fragment that is added but hidden, or has no attached view, counts as not shown.
        return fragment != null && fragment.isVisible();
    }

    View view(String tag, int id) {
        // Throws NullPointerException when no fragment has the tag or its view is not created yet.
        return fragment(tag).getView().findViewById(id);
    }

    void click(String tag, int id) {
        view(tag, id).performClick();
        idle();
    }

    static boolean unityReceived(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // The check matches the end of each UnityPlayer log line, so message must be that
            // line's suffix.
            if (item.msg.endsWith(message)) {
                return true;
            }
        }
        return false;
    }

    static String toast() {
        // Reads the toast_msg text from the latest toast's custom view; it throws if no toast has
        // been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }
}
