/*
 * Launches MainActivity against the stub server with a version record whose build numbers decide
 * the update case: a forced dialog, a normal dialog with its description, or none. Each launch
 * waits for both the version request and the "/mobile/setting" request, then idles so their
 * answers are applied before dialogs or netState are read. Controllers are kept so every launched
 * activity is torn down after the test. The static bInitOnce flag is cleared before each test so
 * the start-up checks run.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.Store;
import server.StubServerRule;

/** MainActivity's start-up calls to its server: the update check (app versionCode 1) and the network setting. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String VERSION = "/release/android/en/latest/version";
    @Rule public StubServerRule server = new StubServerRule();
    /**
     * Every controller launch creates, so close() can tear them all down after the test.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @After
    public void close() {
        // Pauses, stops and destroys in lifecycle order.
        for (ActivityController<MainActivity> controller : launched) controller.pause().stop().destroy();
    }

    @Before
    public void firstStartOfTheProcess() {
        // Clearing the static flag makes the next MainActivity treat its start as the first of the
        // process and run the checks again.
        ReflectionHelpers.setStaticField(MainActivity.class, "bInitOnce", false);
    }

    private MainActivity launch(String latest, String min, String force) {
        // latest, min and force are builds set against the app's versionCode 1. launch("3", "1",
        // "2") puts the force build above 1, launch("2", "1", "1") only the latest build, and
        // launch("1", "1", "1") none.
        server.store.version = Store.map("updateEnable", "1", "latestVersion", "2.0", "latestBuild", latest,
                "minVersion", "1.0", "minBuild", min, "forceVersion", "2.0", "forceBuild", force,
                "url", "http://www.arapp.example/app.apk", "description", "Faster scans");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        launched.add(controller);
        MainActivity activity = controller.get();
        StubServerRule.await(() -> !server.received(VERSION).isEmpty() && !server.received("/mobile/setting").isEmpty());
        // Runs the looper for 300 ms more so the answers reach the screen.
        StubServerRule.idleFor(300);
        return activity;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void forcedUpdateOffersOnlyDownloadNowAndOpensTheDownload() {
        MainActivity activity = launch("3", "1", "2");
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A forced dialog cannot be closed by touching outside it, and its negative button is
        // hidden.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.idleFor(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(opened.getAction())) opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.arapp.example/app.apk", opened.getDataString());
        // After the download opens, the activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void normalUpdateShowsWhatsNewAndCancelWaitsAWeek() {
        launch("2", "1", "1");
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The description is appended on its own line after the dialog's message.
        assertTrue(message(dialog).endsWith("\nFaster scans"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Clears the recorded dialogs so the second launch is judged alone; it shows none after
        // the cancel.
        ShadowAlertDialog.reset();
        launch("2", "1", "1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void currentVersionShowsNoDialog() {
        launch("1", "1", "1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue("fetched over TLS", server.received(VERSION).get(0).secure);
    }

    @Test
    public void networkSettingIsTakenFromTheServerAndAnErrorKeepsOff() {
        server.store.netState = "on";
        MainActivity on = launch("1", "1", "1");
        // The stub's value is copied into netState once the answer is applied.
        StubServerRule.await(() -> "on".equals(on.netState));

        server.store.netState = null;
        // With no value in the stub, netState stays "off"; launch has already idled, so no wait is
        // needed.
        assertEquals("off", launch("1", "1", "1").netState);
    }
}
