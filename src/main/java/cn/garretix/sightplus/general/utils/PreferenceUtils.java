/*
 * Both calls use the default preferences file of the context's package, so a value put here is
 * read by getString with the same key.
 */
package cn.garretix.sightplus.general.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Strings in the app's default shared preferences.
 */
public class PreferenceUtils {

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply saves in the background, yet the new value is visible to reads at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
