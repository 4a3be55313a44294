/*
 * A single-purpose activity whose whole content is an ADView built from the intent's EXTRA_URL
 * string; AdControl.onAdClick starts it with that extra.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.dorlavan.adsdk.ui.ADView;

/**
 * Hosts the ad SDK's landing-page browser, ADView, for the link of a clicked ad; ADView's close
 * button finishes it.
 */
public class AdBrowserActivity extends Activity {
    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ADView(this, getIntent().getStringExtra(EXTRA_URL), null));
    }
}
