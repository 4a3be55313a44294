/*
 * Keeps one in-memory list of MarkCode entries per application context, loaded once from a JSON
 * string in the "mark_codes" preferences when the instance is built. Callers read and change that
 * list through getCodes, then call saveMarks to write it back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import cn.garretix.sightplus.model.MarkCode;

/**
 * The history of saved invitation codes. Every caller gets the same live list; saveMarks writes
 * it to the app's preferences, where the next start reads it back.
 */
public class MarkCodeManager {
    private static MarkCodeManager instance;
    private final Context context;
    private final SharedPreferences store;
    private final Gson gson = new Gson();
    private final ArrayList<MarkCode> codes;

    private MarkCodeManager(Context context) {
        this.context = context;
        store = context.getSharedPreferences("mark_codes", Context.MODE_PRIVATE);
        ArrayList<MarkCode> saved = gson.fromJson(store.getString("codes", "[]"),
                new TypeToken<ArrayList<MarkCode>>() {}.getType());
        // Gson gives null for an empty or "null" stored string, so in that case the list starts
        // empty.
        codes = saved != null ? saved : new ArrayList<MarkCode>();
    }

    public static synchronized MarkCodeManager getInstance(Context context) {
        // a new application (a restart) reads the store afresh
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MarkCodeManager(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<MarkCode> getCodes() {
        return codes;
    }

    public void saveMarks(ArrayList<MarkCode> marks) {
        // When the caller hands back the live list itself, clearing it first would leave nothing
        // to copy, so the copy is skipped and only the write happens. A null argument empties the
        // history.
        if (marks != codes) {
            codes.clear();
            if (marks != null) {
                codes.addAll(marks);
            }
        }
        // apply() writes in the background; the in-memory list is already current.
        store.edit().putString("codes", gson.toJson(codes)).apply();
    }
}
