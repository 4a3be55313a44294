/*
 * Writes each message at debug level under one fixed tag.
 */
package unnamed;

import android.util.Log;

/** The ad SDK's log. */
public class LogUtil {
    private static final String TAG = "AdSdk";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
