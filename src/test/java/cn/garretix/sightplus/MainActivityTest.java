/*
 * Launches MainActivity against the StubServerRule server to check the first-start flow from
 * splash to scan page, playing a launch code on the show page (including a code sent to the
 * already running activity), and the update dialog built from the server's version answer. The
 * static bInitOnce flag is reset before each test so every test counts as the first start of the
 * process. Unity's loading is signalled by calling UIPlugin.onUnityPlayerLoaded, and the main
 * looper is idled so the fragment changes it posts take effect.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import cn.garretix.sightplus.general.utils.PreferenceUtils;
import cn.garretix.sightplus.plugin.UIPlugin;
import server.Store;
import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private ActivityController<MainActivity> controller;

    @Before
    public void firstStartOfTheProcess() {
        // bInitOnce is static and so survives between tests run in the same JVM; forcing it to
        // false makes each test take the first-start path.
        ReflectionHelpers.setStaticField(MainActivity.class, "bInitOnce", false);
    }

    @After
    public void close() {
        // Every test must assign controller, either directly or through launchAndLoadUnity,
        // because teardown pauses, stops and destroys it without a null check.
        controller.pause().stop().destroy();
    }

    /**
     * Unity is reported as loaded only after setup, and the looper is then idled so the fragment
     * switch it posts has run before the caller asserts.
     */
    private MainActivity launchAndLoadUnity(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        UIPlugin.onUnityPlayerLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * True only when a fragment with that tag is attached and visible; a removed or hidden
     * fragment counts as not shown.
     */
    private static boolean shows(MainActivity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Messages sent to Unity are recognised in the "UnityPlayer" log tag by their ending, so
     * whatever the log writes before the call text is ignored.
     */
    private static boolean unityReceived(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.endsWith(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void splashCachesTheDialCodesAndGivesWayToTheScanPageOnceUnityHasLoaded() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertTrue(shows(controller.get(), MainActivity.FRAG_SPLASH));
        // The splash fetches the dial codes and caches them in the "state_code" preference; the
        // test waits for that write before checking it includes "+86".
        StubServerRule.await(() -> PreferenceUtils.getString(controller.get(), "state_code", null) != null);
        assertTrue(PreferenceUtils.getString(controller.get(), "state_code", null).contains("+86"));

        UIPlugin.onUnityPlayerLoaded();
        shadowOf(Looper.getMainLooper()).idle();

        // Once Unity has loaded, the splash is removed, the scan page is shown, and no select
        // fragment has been added.
        assertNull(controller.get().getFragmentManager().findFragmentByTag(MainActivity.FRAG_SPLASH));
        assertTrue(shows(controller.get(), MainActivity.FRAG_SCAN));
        assertNull(controller.get().getFragmentManager().findFragmentByTag(MainActivity.FRAG_SELECT));
    }

    @Test
    public void aCodeLaunchPlaysTheCodeOnTheShowPage() {
        MainActivity activity = launchAndLoadUnity(new Intent().putExtra("type", "1").putExtra("code", "123456"));

        assertTrue(shows(activity, MainActivity.FRAG_SHOW));
        assertTrue(unityReceived("PlayByCode(123456)"));
    }

    @Test
    public void aCodeLaunchWithoutACodeOpensTheShowPage() {
        MainActivity activity = launchAndLoadUnity(new Intent().putExtra("type", "1"));

        assertTrue(shows(activity, MainActivity.FRAG_SHOW));
        // With no code to play, the loaded event must still finish handling; a "Could not
        // dispatch" entry in the "Event" log would show that it failed.
        assertTrue("the loaded event was handled to its end", ShadowLog.getLogsForTag("Event").stream()
                .noneMatch(log -> log.msg.startsWith("Could not dispatch")));
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedWithItsDescription() {
        // The version answer enables updates with latestBuild "2" and minBuild and forceBuild "0";
        // the offered dialog's message ends with the description.
        server.store.version = Store.map("updateEnable", "1", "latestBuild", "2", "minBuild", "0", "forceBuild", "0",
                "url", "http://www.arapp.example/sightplus.apk", "description", "Faster scanning");
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Faster scanning"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aCodeSentToTheRunningAppPlaysOnTheShowPage() {
        MainActivity activity = launchAndLoadUnity(new Intent(Intent.ACTION_MAIN));

        // The new intent is delivered between pause and resume, as happens with a running
        // activity, and the looper is idled so the code plays on the show page.
        controller.pause().newIntent(new Intent().putExtra("type", "1").putExtra("code", "654321")).resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(activity, MainActivity.FRAG_SHOW));
        assertTrue(unityReceived("PlayByCode(654321)"));
    }
}
