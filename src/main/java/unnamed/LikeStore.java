/*
 * Process-wide singleton over a private preferences file that holds a string set of liked ids.
 * Each query and change reads a fresh copy of the stored set. Each change writes the whole set
 * back with apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids (AR items and shows) that the user likes, kept in the app's preferences so the like
 * icons show at once, before the server's like list arrives.
 */
public class LikeStore {
    private static final String KEY = "liked_ids";
    private static LikeStore instance;
    private final SharedPreferences prefs;

    private LikeStore(Context context) {
        // The application context is kept, so the singleton does not hold the activity that first
        // asked for it.
        prefs = context.getApplicationContext().getSharedPreferences("like_store", Context.MODE_PRIVATE);
    }

    public static synchronized LikeStore getInstance(Context context) {
        if (instance == null) {
            instance = new LikeStore(context);
        }
        return instance;
    }

    private Set<String> ids() {
        // Copied because the set returned by SharedPreferences must not be changed in place.
        return new HashSet<>(prefs.getStringSet(KEY, new HashSet<String>()));
    }

    public boolean isLiked(String id) {
        return ids().contains(id);
    }

    /** Returns false when the id was already liked. */
    public boolean addLike(String id) {
        Set<String> ids = ids();
        boolean added = ids.add(id);
        prefs.edit().putStringSet(KEY, ids).apply();
        return added;
    }

    /** Returns false when the id was not liked. */
    public boolean removeLike(String id) {
        Set<String> ids = ids();
        boolean removed = ids.remove(id);
        prefs.edit().putStringSet(KEY, ids).apply();
        return removed;
    }

    public void clear() {
        prefs.edit().remove(KEY).apply();
    }
}
