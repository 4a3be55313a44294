/*
 * Starts ViewWebViewActivity with link and arname extras. It checks that the title view shows the
 * name and that the web view was asked to load the link. The loaded URL is read from Robolectric's
 * WebView shadow, since nothing is fetched.
 */
package cn.garretix.sightplus.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.garretix.sightplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewWebViewActivityTest {

    @Test
    public void showsTheSharedLinkUnderTheArName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewWebViewActivity.class)
                .putExtra("link", "http://share.arapp.example/s/7?lang=en").putExtra("arname", "Dino park");
        // setup runs create, start and resume, so the activity has read its extras before the
        // asserts.
        ViewWebViewActivity activity = Robolectric.buildActivity(ViewWebViewActivity.class, intent).setup().get();

        assertEquals("Dino park", ((TextView) activity.findViewById(R.id.tv_tittle)).getText().toString());
        WebView web = activity.findViewById(R.id.web_repliceBody);
        assertEquals("http://share.arapp.example/s/7?lang=en", shadowOf(web).getLastLoadedUrl());
    }
}
