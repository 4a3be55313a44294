/*
 * Keeps the signed-in user's fields in a private preferences file and mirrors them into the
 * application's user session map. updateFromJSON writes a server user object into the file and
 * then calls restore, so the session matches the file after every update, and clear empties both.
 * getUserInfo reads the file directly, while getProfile sends the session's token to the profile
 * endpoint and leaves the reply to the caller's callback.
 */
package cn.garretix.sightplus.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.net.FJRequestHandler;
import cn.garretix.sightplus.general.net.RequestUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's fields (id, token, nickname, avatar...) kept in the preferences file
 * "user_info" and in the application's session, so that they survive a restart.
 */
public class ProfileUtil {
    public static final String PREFS = "user_info";
    public static final String GET_PROFILE = "https://passport.service.example/mobile/get-profile";

    /**
     * Opened on each call; the platform returns the same shared instance for the same name, so all
     * methods here see one store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores every field of the user object (values as strings) and refreshes the session. Keys the
     * object lacks keep their stored value.
     */
    public static void updateFromJSON(SightPlusApplication app, JSONObject user) throws JSONException {
        SharedPreferences.Editor editor = prefs(app).edit();
        Iterator<String> keys = user.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = user.get(key);
            // The server's "id" key is renamed to "userId". JSON null becomes "" rather than the
            // text "null", and numbers or booleans are stored in string form, e.g. 3 as "3".
            editor.putString("id".equals(key) ? "userId" : key, value == JSONObject.NULL ? "" : String.valueOf(value));
        }
        // commit writes synchronously, so the restore below reads the new values rather than
        // racing a pending edit.
        editor.commit();
        restore(app);
    }

    /**
     * Puts the stored fields into the session (at start and after each change).
     */
    public static void restore(SightPlusApplication app) {
        // Clearing first drops session keys that the file no longer holds.
        app.user().clear();
        for (Map.Entry<String, ?> entry : prefs(app).getAll().entrySet()) {
            app.user().put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * A stored user field, or "" when none is stored. The user id is stored as "userId".
     */
    public static String getUserInfo(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Forgets the user: the session's token becomes "".
     */
    public static void clear(SightPlusApplication app) {
        prefs(app).edit().clear().commit();
        app.user().clear();
    }

    /**
     * Fetches the current user's profile; callback gets the result object.
     */
    public static void getProfile(SightPlusApplication app, Activity activity, RequestUtil.FJRequestSuccessCallback callback) {
        Map<String, String> data = new HashMap<>();
        // The request carries only the session's token. The reply is not stored here, so a caller
        // that wants it kept passes it to updateFromJSON.
        data.put("token", app.user().getToken());
        new FJRequestHandler.Builder(app, activity, GET_PROFILE).data(data).successCallback(callback).request();
    }
}
