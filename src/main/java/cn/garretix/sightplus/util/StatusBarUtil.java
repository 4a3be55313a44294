package cn.garretix.sightplus.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar helpers of the app's own screens.
 */
public class StatusBarUtil {

    /**
     * Light status bar: dark icons and text, so they stay readable on the screens' light title bars.
     */
    public static void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
