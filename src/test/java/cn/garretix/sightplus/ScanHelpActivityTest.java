/*
 * Drives the scan help screen in Robolectric and checks four things: it shows its title, it loads
 * the help page for the app language into its web view, done closes it, and back first steps back
 * through the page's history and closes the screen only once there is no history left.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScanHelpActivityTest {

    @Test
    public void showsTheHelpPageOfTheAppLanguageAndDoneCloses() {
        ScanHelpActivity activity = Robolectric.buildActivity(ScanHelpActivity.class).setup().get();

        assertEquals(activity.getString(R.string.scan_help_title),
                ((TextView) activity.findViewById(R.id.setting_title)).getText().toString());
        WebView web = activity.findViewById(R.id.web);
        // The expected page carries the en language segment because the test runs under
        // Robolectric's default English locale, so a different test locale would change that
        // segment of the address.
        assertEquals("http://api.example/help/en/ARscanhelp.html", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.setting_finish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePageBeforeItCloses() {
        ActivityController<ScanHelpActivity> controller = Robolectric.buildActivity(ScanHelpActivity.class).setup();
        ScanHelpActivity activity = controller.get();
        WebView web = activity.findViewById(R.id.web);
        // The shadow web view has no real history, so canGoBack is forced to true to make the
        // first back click step back in the page instead of finishing the screen.
        shadowOf(web).setCanGoBack(true);

        activity.findViewById(R.id.setting_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(web).setCanGoBack(false);
        activity.findViewById(R.id.setting_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
