/*
 * Robolectric tests of the bar-code verify page, driven through an ArHost that is closed after
 * each test. From the scan page, UIPlugin's scan-mode request raises a dialog whose positive
 * button opens the code fragment and sends StartBarCodeScan() to Unity. A verify result of state
 * "2" toasts the count, returns to the scan page and ends scan mode. State "4" toasts the failure
 * and keeps the code page.
 */
package cn.garretix.sightplus;

import static cn.garretix.sightplus.ArHost.unityReceived;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garretix.sightplus.plugin.UIPlugin;

@RunWith(RobolectricTestRunner.class)
public class CodeFragmentTest {
    private final ArHost host = new ArHost();

    @After
    public void close() {
        host.close();
    }

    /**
     * The dialog must be accepted between two idle passes: the first lets the dialog appear, the
     * second lets the fragment switch finish.
     */
    private void openBarCodePage() {
        host.scanPage();
        UIPlugin.enterBarCodeScanMode();
        ArHost.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ArHost.idle();
        assertTrue(host.shows(MainActivity.FRAG_CODE));
        assertTrue(unityReceived("StartBarCodeScan()"));
    }

    @Test
    public void aVerifiedProductIsToldAndTheScanPageReturns() {
        openBarCodePage();
        UIPlugin.productVerifyStateChanged("2", "3");
        ArHost.idle();
        assertEquals("Genuine product, verified 3 times", ArHost.toast());
        assertTrue(host.shows(MainActivity.FRAG_SCAN));
        assertTrue(unityReceived("ExitBarCodeScanMode()"));
    }

    @Test
    public void aFailedVerifyIsToldAndThePageStays() {
        openBarCodePage();
        // The second argument is shown in brackets in the failure toast, as "Not verified (2)".
        UIPlugin.productVerifyStateChanged("4", "2");
        ArHost.idle();
        assertEquals("Not verified (2)", ArHost.toast());
        assertTrue(host.shows(MainActivity.FRAG_CODE));
    }
}
