/*
 * Exercises InputFragment's history of entered codes and its keypad. Codes saved through
 * MarkCodeManager are listed in the fragment. Tapping a row's pin control reorders them and
 * rewrites the saved list, which the test reads back from the manager. A typed code is sent only
 * when it has six digits, counted through the "UnityPlayer" log entries.
 */
package cn.garretix.sightplus.domain.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.model.MarkCode;

import com.calletix.kendal.commonframe.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import unnamed.MarkCodeManager;

/** The newer code entry (no screen of the program adds it): history pinning and submitting. */
@RunWith(RobolectricTestRunner.class)
public class InputFragmentTest {

    private static MarkCode code(String c) {
        MarkCode m = new MarkCode();
        m.setCode(c);
        m.setDesc("d" + c);
        return m;
    }

    /**
     * Joins codes with spaces, with "*" after a pinned one, e.g. "222222* 333333 111111".
     */
    private static String order(ArrayList<MarkCode> marks) {
        StringBuilder s = new StringBuilder();
        for (MarkCode m : marks) s.append(m.getCode()).append(m.istop() ? "*" : "").append(' ');
        return s.toString().trim();
    }

    private static void tapPin(ListView list, int row) {
        // Builds the row fresh from the adapter with no recycled view and clicks its pin; the list
        // itself is never laid out.
        list.getAdapter().getView(row, null, list).findViewById(R.id.frag_input_top).performClick();
    }

    @Test
    public void pinsMoveToTopUnpinGoesAfterThePinnedAndTypedCodeGoesToUnity() {
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        ArrayList<MarkCode> saved = new ArrayList<>();
        saved.add(code("111111"));
        saved.add(code("222222"));
        saved.add(code("333333"));
        MarkCodeManager.getInstance(host).saveMarks(saved);

        InputFragment fragment = new InputFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.input_lv);

        // After this tap the order is 222222*, 111111, 333333, so row 2 below is 333333.
        tapPin(list, 1); // 222222
        tapPin(list, 2); // 333333
        // A newly pinned code goes to the top, above earlier pins.
        assertEquals("333333* 222222* 111111", order(MarkCodeManager.getInstance(host).getCodes()));
        // Row 0 is now 333333; unpinned, it goes after the remaining pinned 222222 and before
        // 111111.
        tapPin(list, 0); // unpin 333333
        assertEquals("222222* 333333 111111", order(MarkCodeManager.getInstance(host).getCodes()));

        for (int digit : new int[]{1, 2, 3, 4, 5}) fragment.appendDigit(digit);
        // Five digits: this click sends nothing.
        fragment.getView().findViewById(R.id.input_edit_bt).performClick();
        fragment.appendDigit(6);
        // Now "123456" has six digits and is sent.
        fragment.getView().findViewById(R.id.input_edit_bt).performClick();
        // Runs posted work so the send has been logged before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        int sent = 0;
        // Every send is logged under "UnityPlayer" with a HandleCode call; exactly one must
        // appear, carrying 123456.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.contains("HandleCode")) {
                sent++;
                assertTrue(item.msg.endsWith("HandleCode(123456)"));
            }
        }
        assertEquals("five digits are not sent", 1, sent);
    }
}
