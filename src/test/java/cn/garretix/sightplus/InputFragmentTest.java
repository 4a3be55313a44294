/*
 * Tests the code-entry fragment and the invite-code history through ArHost and the static UIPlugin
 * entry points that Unity calls. Every test first reaches the scan page, and each UIPlugin call is
 * followed by ArHost.idle before its effects are asserted. MarkCodeManager keeps the saved codes
 * as a live list, persisted in the "mark_codes" preferences, and history() reads them back in
 * stored order.
 */
package cn.garretix.sightplus;

import static cn.garretix.sightplus.ArHost.unityReceived;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.garretix.sightplus.model.MarkCode;
import cn.garretix.sightplus.plugin.UIPlugin;
import unnamed.MarkCodeManager;

@RunWith(RobolectricTestRunner.class)
public class InputFragmentTest {
    private static final String INPUT = MainActivity.FRAG_INPUT;
    private final ArHost host = new ArHost();

    @After
    public void close() {
        host.close();
    }

    /**
     * Code entry opens from the scan page's first radio button and must become the visible
     * fragment before its views are used.
     */
    private void openCodeEntry() {
        host.click(MainActivity.FRAG_SCAN, R.id.scan_radio_first);
        assertTrue(host.shows(INPUT));
    }

    /**
     * Joins the saved codes in stored order with spaces and marks pinned ones with "*", for
     * example "111111* 222222".
     */
    private String history() {
        StringBuilder codes = new StringBuilder();
        for (MarkCode code : MarkCodeManager.getInstance(host.activity).getCodes()) {
            codes.append(code.getCode()).append(code.istop() ? "*" : "").append(' ');
        }
        return codes.toString().trim();
    }

    @Test
    public void sixDigitsFromUnityAreConfirmedAndPlayed() {
        host.scanPage();
        openCodeEntry();
        // Six digits followed by one backspace leave "12345", too short for Confirm to be enabled;
        // the extra 6 then makes "123456".
        for (int digit : new int[]{1, 2, 3, 4, 5, 9}) {
            UIPlugin.onNumberKeyPressed(digit);
        }
        UIPlugin.onBackspaceKeyPressed();
        ArHost.idle();
        assertFalse(host.view(INPUT, R.id.Confirm).isEnabled());

        UIPlugin.onNumberKeyPressed(6);
        ArHost.idle();
        assertEquals("123456", ((EditText) host.view(INPUT, R.id.VCInput)).getText().toString());
        host.click(INPUT, R.id.Confirm);
        assertTrue(unityReceived("HandleCode(123456)"));
        // Confirming sends HandleCode with the entered code to Unity and returns to the scan page.
        assertTrue(host.shows(MainActivity.FRAG_SCAN));
    }

    @Test
    public void savedInviteCodesAreListedPinnedFirstAndATapSubmitsOne() {
        host.scanPage();
        UIPlugin.saveInviteNumber("111111", "first");
        UIPlugin.saveInviteNumber("222222", "second");
        openCodeEntry();
        ListView list = (ListView) host.view(INPUT, R.id.HistoryListView);
        assertEquals(2, list.getAdapter().getCount());

        // Newest saves are listed first, so row 1 holds 111111 before the pin; pinning moves it to
        // the front and stores it with "istop" true.
        list.getAdapter().getView(1, null, list).findViewById(R.id.mark_code_top).performClick();
        assertEquals("111111* 222222", history());
        assertTrue(host.activity.getSharedPreferences("mark_codes", 0).getString("codes", "").contains("\"istop\":true"));

        // After the pin, row 1 holds 222222, so tapping that row submits HandleCode(222222).
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ArHost.idle();
        assertTrue(unityReceived("HandleCode(222222)"));
    }

    @Test
    public void aSavedCodeReplacesItsDuplicateKeepingThePinAndGoesAfterThePinnedOnes() {
        host.scanPage();
        // getCodes returns the manager's live list, which is why clearing it and pinning through
        // it change what later saves see.
        ArrayList<MarkCode> codes = MarkCodeManager.getInstance(host.activity).getCodes();
        codes.clear();
        UIPlugin.saveInviteNumber("111111", "a");
        UIPlugin.saveInviteNumber("222222", "b");
        codes.get(0).setIstop(true);
        UIPlugin.saveInviteNumber("333333", "c");
        // Trace: after a and b the list is [222222, 111111]; pinning index 0 and saving c gives
        // [222222*, 333333, 111111]; re-saving 222222 "b" replaces it and keeps the pin; "111111"
        // with "other" matches no entry on both code and description, so it is added after the
        // pinned ones.
        UIPlugin.saveInviteNumber("222222", "b");
        UIPlugin.saveInviteNumber("111111", "other");
        assertEquals("222222* 111111 333333 111111", history());
        assertEquals("other", codes.get(1).getDesc());
    }

    @Test
    public void anInvitationCodeNeedsSixCharacters() {
        host.scanPage();
        // Five characters get a toast and no SubmitInvitationCode message; six are passed on to
        // Unity.
        UIPlugin.submitInvitationCode("12345");
        ArHost.idle();
        assertEquals("The invitation code has 6 characters", ArHost.toast());

        UIPlugin.submitInvitationCode("654321");
        ArHost.idle();
        assertTrue(unityReceived("SubmitInvitationCode(654321)"));
    }
}
