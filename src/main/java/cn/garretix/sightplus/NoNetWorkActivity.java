/*
 * Shows a fixed layout only; it reads no extras and handles no clicks of its own.
 */
package cn.garretix.sightplus;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells the user how to get the device back online (opened from the AR library's network bar).
 */
public class NoNetWorkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
    }
}
