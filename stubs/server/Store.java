/*
 * Part of the stand-in back end (see StubServer): the in-memory state that the endpoints read and change.
 * Records are JSON-like maps of strings, in the field names the app reads.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    /** The version record the update check answers (fields of AppVersionInfo); null answers 404. */
    public Map<String, Object> version;
    /** The answer of /mobile/setting ("on" / "off"). */
    public String netState = "on";
    /** ACRA crash reports received (JSON bodies). */
    public final List<String> crashReports = new ArrayList<>();

    /** Upload tokens issued, and the files uploaded with them by key. */
    public final Set<String> uploadTokens = new LinkedHashSet<>();
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();

    /** Accounts by mobile, the SMS code last sent to each mobile, platform logins ("type:openId") bound to a
     *  mobile, and files served by path (avatars). */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    public final Map<String, String> bindings = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Published activities (ShareHandlers), newest last; "owner" is the publisher's token, "" for a guest. */
    public final List<Map<String, Object>> activities = new ArrayList<>();
    /** The AR shows of ArShowActivity's list (id, title). */
    public final List<Map<String, Object>> arShows = new ArrayList<>();

    private int nextId = 100;

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    synchronized void clear() {
        version = null;
        netState = "on";
        crashReports.clear();
        uploadTokens.clear();
        uploads.clear();
        users.clear();
        smsCodes.clear();
        bindings.clear();
        files.clear();
        activities.clear();
        arShows.clear();
        nextId = 100;
    }

    /** A map from alternating keys and values. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
