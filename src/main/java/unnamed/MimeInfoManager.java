/*
 * Keeps a JSON copy of each MimeInfo in the "mime_info" preferences under its own key and reads
 * one back by key. There is one instance per application context. It also forwards two queries
 * about guest activities to DBManager.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

import cn.garretix.sightplus.model.ActInfo;
import cn.garretix.sightplus.model.MimeInfo;

/**
 * Stores what is known of each captured photo and video, keyed by the file's path, in the app's
 * preferences.
 */
public class MimeInfoManager {
    private static MimeInfoManager instance;
    private final Context context;
    private final SharedPreferences store;
    private final Gson gson = new Gson();

    private MimeInfoManager(Context context) {
        this.context = context;
        store = context.getSharedPreferences("mime_info", Context.MODE_PRIVATE);
    }

    public static synchronized MimeInfoManager getInstance(Context context) {
        // a new application (a restart) reads the store afresh
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MimeInfoManager(context.getApplicationContext());
        }
        return instance;
    }

    public void saveMimeInfo(MimeInfo info) {
        // The key is info.getName(), so getMimeInfo finds an entry only when called with that same
        // string. Saving again under a name replaces the older entry.
        store.edit().putString(info.getName(), gson.toJson(info)).apply();
    }

    public MimeInfo getMimeInfo(String path) {
        String json = store.getString(path, null);
        // An unknown key gives null rather than an empty MimeInfo.
        return json == null ? null : gson.fromJson(json, MimeInfo.class);
    }

    /** True once the local database of guest activities is open. */
    public boolean isLoaded() {
        // Asks DBManager with the application context held here.
        return DBManager.getInstance(context).isInited();
    }

    /** The activities a guest has published from this device, newest first. */
    public ArrayList<ActInfo> getActInfos() {
        return DBManager.getInstance(context).getActInfos();
    }
}
