/*
 * Hosts CodeFragment in a bare BaseActivity and feeds it verify states as Unity would, reading the
 * toast text from the custom toast layout. State "3" shows the wrong-code toast and keeps the
 * page. State "2" shows the success count, then leaves the page once the main looper runs.
 */
package cn.garretix.sightplus.domain.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.garretix.sightplus.R;

import com.calletix.kendal.commonframe.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The newer code-scan page (no screen of the program adds it): Unity's verify states. */
@RunWith(RobolectricTestRunner.class)
public class CodeFragmentTest {

    /**
     * Reads toast_msg from the latest toast's custom view, where the message text is set.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    @Test
    public void wrongCodeStaysSuccessShowsTheCountAndLeaves() {
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        CodeFragment fragment = CodeFragment.newInstance(null, null);
        // Added to the back stack, so leaving can pop it.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .addToBackStack(null).commit();
        host.getFragmentManager().executePendingTransactions();

        fragment.onVerifyStateChanged("3", "");
        assertEquals(host.getString(R.string.barcode_dialog_wrong), toast());
        assertTrue(fragment.isAdded());

        // The second argument is the count formatted into barcode_success_times, here 3.
        fragment.onVerifyStateChanged("2", "3");
        assertEquals(String.format(host.getString(R.string.barcode_success_times), 3),
                toast());
        // Leaving is posted to the main looper, so it happens only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("success goes back", host.isFinishing() || !fragment.isAdded());
    }
}
