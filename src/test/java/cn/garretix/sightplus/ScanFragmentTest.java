/*
 * Tests the scan fragment inside MainActivity through ArHost: network-status calls from Unity and
 * the retry icon, the scan tip fetched for a marker launch, the searching hint that hides itself
 * after a delay, the close and recognition icons with their Unity messages and counter, and the
 * kid-theme icon. UIPlugin calls are followed by ArHost.idle, and views are read from the fragment
 * tagged FRAG_SCAN.
 */
package cn.garretix.sightplus;

import static cn.garretix.sightplus.ArHost.unityReceived;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.garretix.sightplus.plugin.UIPlugin;
import server.StubServer;
import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {
    private static final String SCAN = MainActivity.FRAG_SCAN;
    private final ArHost host = new ArHost();

    @After
    public void close() {
        host.close();
    }

    private int visibility(int id) {
        return host.view(SCAN, id).getVisibility();
    }

    @Test
    public void offlineStatusFromUnityWarnsAndRetryRestartsTheScan() {
        host.scanPage();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so status "0" shows the retry text
        // and icon.
        shadowOf(cm).setActiveNetworkInfo(null);

        UIPlugin.netWorkCheck("0");
        ArHost.idle();
        assertEquals("No network, tap to retry", ((TextView) host.view(SCAN, R.id.scan_status_text)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.scan_retry_icon));

        // Retry hides the whole status layout again and sends RestartScan to Unity.
        host.click(SCAN, R.id.scan_retry_icon);
        assertEquals(View.GONE, visibility(R.id.scan_status_layout));
        assertTrue(unityReceived("RestartScan()"));
    }

    @Test
    public void aMarkerLaunchFetchesAndShowsTheScanTip() throws Exception {
        // This test does not use StubServerRule, so it starts and resets the server itself before
        // launching.
        StubServer.start().reset();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null); // one bound to this test's application
        // Type "2" carries a marker image URL, from which the scan page loads the tip icon once
        // Unity has loaded.
        host.start(new Intent().putExtra("type", "2").putExtra("marker", "http://api.example/img/tip.png"));
        // The launch is reported to Unity as loaded only after the dial codes are cached in
        // "state_code".
        StubServerRule.await(() -> PreferenceManager.getDefaultSharedPreferences(host.activity).getString("state_code", null) != null);
        host.unityLoaded();
        // Picasso hands its result over after a 200 ms delay on its own thread, which only a moving clock lets pass
        StubServerRule.await(() -> {
            // Each poll advances the main looper by 50 ms, so the 200 ms handover passes after a
            // few polls.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return visibility(R.id.scan_ar_icon) == View.VISIBLE;
        });
    }

    @Test
    public void searchingHintHidesItselfAfterASecond() {
        host.scanPage();
        // Status "9" shows the searching hint without the retry icon, and the 1100 ms advance,
        // just past a second, lets it hide itself.
        UIPlugin.netWorkCheck("9");
        ArHost.idle();
        assertEquals(View.VISIBLE, visibility(R.id.scan_status_layout));
        assertEquals(View.GONE, visibility(R.id.scan_retry_icon));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, visibility(R.id.scan_status_layout));
    }

    @Test
    public void closeReturnsHomeAndTheRecognitionIconScansAgainAndCounts() {
        host.scanPage();
        // Closing goes back to the home layout, hides the AR layout and sends StopScanning.
        host.click(SCAN, R.id.scan_close_icon);
        assertEquals(View.VISIBLE, visibility(R.id.scan_home_layout));
        assertEquals(View.GONE, visibility(R.id.scan_ar_layout));
        assertTrue(unityReceived("StopScanning()"));

        // The recognition icon starts scanning again, shows the explore layout and raises the
        // "directRe" count in preferences from 0 to 1.
        host.click(SCAN, R.id.scan_baby_icon);
        assertEquals(View.GONE, visibility(R.id.scan_home_layout));
        assertEquals(View.VISIBLE, visibility(R.id.scan_explore_layout));
        assertTrue(unityReceived("StartScanning()"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(host.activity).getInt("directRe", 0));
    }

    @Test
    public void kidThemeShowsTheKidIcons() {
        // With the "baby" preference set to "open", the scan icon uses the child drawable, checked
        // through the resource id it was created from.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("baby", "open").commit();
        host.scanPage();
        ImageView icon = (ImageView) host.view(SCAN, R.id.scan_baby_icon);
        assertEquals(R.drawable.scan_baby_icon_child, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
