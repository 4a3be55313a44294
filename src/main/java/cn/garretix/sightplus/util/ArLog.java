package cn.garretix.sightplus.util;

import android.util.Log;

/**
 * The app's log calls.
 */
public class ArLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
