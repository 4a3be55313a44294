/*
 * Robolectric test of ArInfoActivity's back handling. Opened with only a url, it loads that url in
 * its web view, and back starts MainActivity with caller "arinfo" and then finishes. Opened with
 * flag "found_detail", back only finishes.
 */
package cn.garretix.sightplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArInfoActivityTest {

    private static ArInfoActivity open(String flag) {
        // A null flag gives the same null from getStringExtra as leaving the flag out.
        Intent intent = new Intent().putExtra("url", "http://www.arapp.example/ar/7.html").putExtra("flag", flag);
        return Robolectric.buildActivity(ArInfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheLinkAndBackReturnsToTheArViewUnlessADetailOpenedIt() {
        ArInfoActivity activity = open(null);
        WebView web = activity.findViewById(R.id.web_repliceBody);
        assertEquals("http://www.arapp.example/ar/7.html", shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("arinfo", back.getStringExtra("caller"));
        assertTrue(activity.isFinishing());

        ArInfoActivity fromDetail = open("found_detail");
        fromDetail.onBackPressed();
        // getNextStartedActivity returns null because no activity was started after this one
        // opened.
        assertNull(shadowOf(fromDetail).getNextStartedActivity());
        assertTrue(fromDetail.isFinishing());
    }
}
