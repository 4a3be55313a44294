/*
 * Checks the step 1 guide on a plain BaseActivity. Before it is shown, shouldShowGuide reports
 * true. Three taps on its content walk through the views and close it. Afterwards step 1 reports
 * false while step 2 still reports true.
 */
package cn.garretix.sightplus.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import cn.garretix.sightplus.R;

import com.calletix.kendal.commonframe.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-time AR guide popup: taps walk steps 1-3, then it is stored and closes. */
@RunWith(RobolectricTestRunner.class)
public class ARGuideFragmentTest {

    @Test
    public void stepOneWalksThreeViewsThenNeverShowsAgain() {
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        // This precondition holds only while step 1 has not been stored.
        assertTrue(ARGuideFragment.shouldShowGuide(host, 1));

        ARGuideFragment guide = new ARGuideFragment();
        // guideStep is set before showGuide; every check below is for step 1.
        guide.guideStep = 1;
        guide.setCanceledOnTouchOutside(false);
        guide.setGravity(Gravity.CENTER);
        guide.showGuide(host.getFragmentManager(), "main_guide");
        // Runs pending main-looper work so the popup is showing before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.getPopupWindow().isShowing());

        View content = guide.getView();
        assertTrue(content.findViewById(R.id.guideView1).isShown());
        // The first tap moves from view 1 to view 2. The next two taps finish the walk.
        content.performClick();
        assertTrue(content.findViewById(R.id.guideView2).isShown());
        content.performClick();
        content.performClick();
        // Runs the dismissal and the fragment removal that the last tap queued.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(guide.getPopupWindow().isShowing());
        assertNull(host.getFragmentManager().findFragmentByTag("main_guide"));
        assertFalse(ARGuideFragment.shouldShowGuide(host, 1));
        assertTrue("step 2 has its own flag", ARGuideFragment.shouldShowGuide(host, 2));
    }
}
