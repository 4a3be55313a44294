/*
 * Every accessor goes through read and write, which turn values into JSON with one shared Gson and
 * store them under a fixed key in the private ar_history preferences file. Reads return null when
 * the key was never written, so callers supply their own defaults. The other helpers are a
 * language lookup, a clear-history confirmation dialog and a category lookup by id.
 */
package cn.garretix.sightplus.general.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.model.ARResult;

/**
 * What the AR scene picker keeps between starts, as JSON in its own preferences: the last good
 * catalogue, each scene's download state and the history of opened scenes.
 */
public class ARHistroryHelper {
    private static final Gson GSON = new Gson();

    /**
     * Uses the application context, so any context, an activity included, yields the same
     * preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("ar_history", Context.MODE_PRIVATE);
    }

    private static <T> T read(Context context, String key, Type type) {
        String json = prefs(context).getString(key, null);
        // The result type comes from the caller's Type; stored JSON whose structure no longer fits
        // it makes Gson throw instead of returning null.
        return json == null ? null : GSON.<T>fromJson(json, type);
    }

    private static void write(Context context, String key, Object value) {
        // apply saves in the background, but a read right after already sees the new value.
        prefs(context).edit().putString(key, GSON.toJson(value)).apply();
    }

    public static ARResult readARResult(Context context) {
        return read(context, "ar_result", ARResult.class);
    }

    public static void writeARResult(Context context, ARResult result) {
        write(context, "ar_result", result);
    }

    public static String getLanguage(Context context) {
        // The cast means this works only while the application object is SightPlusApplication.
        return ((SightPlusApplication) context.getApplicationContext()).getLanguage();
    }

    public static HashMap<String, Integer> readARCompletedMap(Context context) {
        // The TypeToken keeps the key and value types, so Gson builds a HashMap with Integer
        // values rather than its own default map and number type.
        return read(context, "ar_completed", new TypeToken<HashMap<String, Integer>>() {}.getType());
    }

    public static void writeARCompletedMap(Context context, HashMap<String, Integer> states) {
        write(context, "ar_completed", states);
    }

    public static Stack<ARResult.ResultBean.ItemsBean> readStack(Context context) {
        // Gson writes a Stack as an array from bottom to top and appends in that order on reading,
        // so the top stays the last-pushed scene.
        return read(context, "ar_stack", new TypeToken<Stack<ARResult.ResultBean.ItemsBean>>() {}.getType());
    }

    public static void writeStack(Context context, Stack<ARResult.ResultBean.ItemsBean> stack) {
        write(context, "ar_stack", stack);
    }

    public static void showClearDialog(Context context, DialogInterface.OnClickListener onClear) {
        // onClear runs when the clear button is tapped; the cancel button only closes the dialog,
        // as its listener is null.
        new AlertDialog.Builder(context)
                .setMessage(R.string.ar_history_clear)
                .setPositiveButton(R.string.clear_history, onClear)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static ARResult.ResultBean.CategoryBean findCategoryById(String id, List<ARResult.ResultBean.CategoryBean> categories) {
        if (categories != null) {
            for (ARResult.ResultBean.CategoryBean category : categories) {
                // Returns the first category whose id equals the given one, or null for a null
                // list or no match; a null id never matches.
                if (category.getId() != null && category.getId().equals(id)) {
                    return category;
                }
            }
        }
        return null;
    }
}
