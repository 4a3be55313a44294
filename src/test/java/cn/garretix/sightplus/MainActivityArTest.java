/*
 * Tests how MainActivity reacts to UIPlugin calls coming from Unity once ArHost has reached the
 * scan page. Links open in-app, a missing app falls back to its download URL, a phone call waits
 * for the CALL_PHONE grant, message codes map to toasts, a double back press within two seconds
 * leaves for the Found feed, and StayTimeTask shows the eye-rest tip. Each call is followed by
 * ArHost.idle so the posted work has run.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.garretix.sightplus.plugin.UIPlugin;
import cn.garretix.sightplus.util.PermissionHelper;
import unnamed.StayTimeTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityArTest {
    private final ArHost host = new ArHost();

    @After
    public void close() {
        host.close();
    }

    /**
     * Each call consumes one queued started intent and yields null once the queue is empty.
     */
    private Intent started() {
        return shadowOf(host.activity).getNextStartedActivity();
    }

    @Test
    public void unityOpensLinksAppsAndCalls() {
        host.scanPage();
        // A browser link opens inside the app in ArInfoActivity, carrying the URL as the "url"
        // extra.
        UIPlugin.openInBrowser("http://www.arapp.example/ar/1");
        ArHost.idle();
        Intent link = started();
        assertEquals(ArInfoActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://www.arapp.example/ar/1", link.getStringExtra("url"));

        // The package is not installed under Robolectric, so the app falls back to starting an
        // intent on the download URL.
        UIPlugin.openOtherApp("com.example.missing", "http://dl.example/app.apk");
        ArHost.idle();
        assertEquals("http://dl.example/app.apk", started().getDataString());

        // the call waits for the call permission the user is asked for
        UIPlugin.callPhone("10086");
        ArHost.idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every intent started so far and checks that none of them is a call placed before
        // the permission was granted.
        for (Intent asked = started(); asked != null; asked = started()) {
            assertNotEquals("no call before the permission", Intent.ACTION_CALL, asked.getAction());
        }
        // The grant is made on the shadow application before the result is delivered, so the
        // permission check done while handling the result passes and the call to tel:10086 starts.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        host.activity.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void unityMessagesAreToastedExceptTheSilentCodes() {
        host.scanPage();
        // Code "10000" is silent, while "10001" maps to the signature-error string.
        UIPlugin.showMessage("10000");
        ArHost.idle();
        assertNull(ShadowToast.getLatestToast());

        UIPlugin.showMessage("10001");
        ArHost.idle();
        assertEquals(host.activity.getString(R.string.error_signature), ArHost.toast());

        // showToast always shows the fixed engine-stopped text, and a failed campaign list shows
        // the parameters-error string.
        UIPlugin.showToast();
        ArHost.idle();
        assertEquals("AR engine stopped, please restart the app", ArHost.toast());
        UIPlugin.getCampaignListFailed();
        ArHost.idle();
        assertEquals(host.activity.getString(R.string.error_parameters), ArHost.toast());
    }

    @Test
    public void aSecondBackWithinTwoSecondsOnTheScanPageLeavesForTheFoundFeed() {
        host.scanPage();
        UIPlugin.onBackKeyPressed();
        ArHost.idle();
        assertEquals("Press back again to exit", ArHost.toast());

        // The clock is not advanced between the two presses, so the second one falls inside the
        // two-second window: it starts FoundActivity with finish "true" and finishes this
        // activity.
        UIPlugin.onBackKeyPressed();
        ArHost.idle();
        Intent found = started();
        assertEquals(FoundActivity.class.getName(), found.getComponent().getClassName());
        assertEquals("true", found.getStringExtra("finish"));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void theEyeRestTipShowsAfterAQuarterHourAndATapHidesIt() {
        // The "baby_eye" preference set to "open" enables the tip; StayTimeTask is run directly
        // instead of waiting the quarter hour.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("baby_eye", "open").commit();
        host.scanPage();
        new StayTimeTask(host.activity).run();
        ArHost.idle();
        assertEquals(View.VISIBLE, host.activity.ivBabyTip.getVisibility());

        host.activity.ivBabyTip.performClick();
        assertEquals(View.GONE, host.activity.ivBabyTip.getVisibility());
    }
}
