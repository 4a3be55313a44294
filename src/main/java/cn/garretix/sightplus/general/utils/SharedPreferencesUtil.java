/*
 * Each call opens the same named file and reads or writes a single key. Writes use apply, so the
 * disk write is queued in the background, while reads in the same process already see the new
 * value.
 */
package cn.garretix.sightplus.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in the app's own preferences file; a missing key reads as "", false or 0.
 */
public class SharedPreferencesUtil {
    private static final String NAME = "sightplus_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns before the disk write; a read right after this call still gets the new value from
     * memory.
     */
    public static void insertString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void insertBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void insertInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * A stored 0 and a missing key read the same.
     */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }
}
