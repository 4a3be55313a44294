/*
 * Debug lines pass only while DEBUG is true, error lines always; String.valueOf turns a null
 * message into the text null.
 */
package cn.garretix.sightplus.general.utils;

import android.util.Log;

/**
 * Log wrapper of the app; DEBUG switches the debug lines off.
 */
public class ArLog {

    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
