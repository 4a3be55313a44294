/*
 * Part of the stand-in back end (see StubServer): the in-memory state that the endpoints read and change.
 * Records are JSON-like maps of strings, in the field names the app reads; tests add them (addUser, addAr, addShow).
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
    /** The answer of /mobile/setting ("on" / "off"; null answers a server error). */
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
    /** Published activities (ShareHandlers), newest last; "owner" is the publisher's token, "" for a guest. Each is
     *  also one of the shows below. */
    public final List<Map<String, Object>> activities = new ArrayList<>();
    /** The AR shows of ArShowActivity's list (id, title). */
    public final List<Map<String, Object>> arShows = new ArrayList<>();
    public final List<Map<String, Object>> arCategories = new ArrayList<>();
    public final List<Map<String, Object>> ars = new ArrayList<>();
    public final List<Map<String, Object>> showCategories = new ArrayList<>();
    /** Users' shows (the app's "activity" records: a published photo or video). */
    public final List<Map<String, Object>> shows = new ArrayList<>();
    /** Campaigns (activity info pages). */
    public final List<Map<String, Object>> campaigns = new ArrayList<>();
    /** Comments: target "2" = AR, "4" = show. */
    public final List<Map<String, Object>> comments = new ArrayList<>();
    /** Likes: {userId, target, targetId, time}. */
    public final List<Map<String, Object>> likes = new ArrayList<>();
    /** Follows: user id -> ids of the users they follow. */
    public final Map<String, Set<String>> follows = new LinkedHashMap<>();
    /** "userId>arId" pairs (collected AR scenes). */
    public final Set<String> collections = new LinkedHashSet<>();

    /** The ad server's banner ads (PlatformAdInfo's fields plus placementId), and its images by name. */
    public final List<Map<String, Object>> ads = new ArrayList<>();
    public final Map<String, byte[]> adImages = new LinkedHashMap<>();

    private int nextId = 100;

    Store() {
        clear();
    }

    /** Feedback received (the form's fields). */
    public final List<Map<String, String>> feedback = new ArrayList<>();

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    synchronized void clear() {
        version = null;
        netState = "on";
        for (java.util.Collection<?> c : List.of(crashReports, uploadTokens, activities, arShows, arCategories, ars,
                showCategories, shows, campaigns, comments, likes, collections, ads, feedback)) {
            c.clear();
        }
        for (Map<?, ?> m : List.of(uploads, users, smsCodes, bindings, files, follows)) {
            m.clear();
        }
        arShows.clear();
        ads.clear();
        adImages.clear();
        nextId = 100;
    }

    /** Whether user a follows user b. */
    public synchronized boolean follows(Object a, Object b) {
        return follows.getOrDefault(String.valueOf(a), Set.of()).contains(String.valueOf(b));
    }

    static String img(String name) {
        return "http://api.example/img/" + name + ".png";
    }

    /** A signed-up user with a username and nickname (AccountHandlers.newUser). */
    public synchronized Map<String, Object> addUser(String mobile, String username, String password) {
        Map<String, Object> u = AccountHandlers.newUser(this, mobile, password);
        u.put("username", username);
        u.put("nickname", username);
        u.put("avatar", img("avatar" + u.get("id")));
        return u;
    }

    public synchronized Map<String, Object> addAr(String categoryId, String title, String code) {
        String id = newId();
        Map<String, Object> ar = map("id", id, "ieId", id, "categoryId", categoryId, "code", code, "title", title,
                "arName", title, "subTitle", title + " in AR", "photo", img("ar" + id), "photoIcon", img("aricon" + id),
                "content", "<p>" + title + "</p>\r\n<a href=\"http://api.example/ar/" + id + "\">more</a>",
                "desc", title, "likeCount", "0", "commentCount", "0", "modelType", "1", "isNew", "1",
                "shareUrl", "http://mobile-app.example/{lang}/ar/" + id, "link", "http://mobile-app.example/{lang}/ar/" + id,
                "tags", List.of(map("tagName", title)), "share", share(title));
        ars.add(ar);
        return ar;
    }

    /** A show published by user (null = guest) with the AR it was made with (may be null). */
    public synchronized Map<String, Object> addShow(Map<String, Object> user, String title, Map<String, Object> ar) {
        Map<String, Object> s = asShow(map("id", newId(), "title", title), user, ar);
        shows.add(s);
        return s;
    }

    /** Fills the show fields the app reads that a record lacks (counts "0", author, AR, share texts). */
    static Map<String, Object> asShow(Map<String, Object> s, Map<String, Object> user, Map<String, Object> ar) {
        Object id = s.get("id");
        Object title = s.getOrDefault("title", "");
        for (Object[] kv : new Object[][]{{"activityId", id}, {"type", "1"}, {"uuid", "u" + id}, {"bbsUid", ""},
                {"userId", user == null ? "0" : user.get("id")}, {"title", title}, {"desc", title}, {"intro", title},
                {"arTitle", ar == null ? "" : ar.get("title")}, {"arName", ar == null ? "" : ar.get("title")},
                {"ieId", ar == null ? "" : ar.get("ieId")}, {"code", ar == null ? "" : ar.get("code")},
                {"modelType", "1"}, {"photo", img("show" + id)}, {"video", ""}, {"videoWidth", "720"},
                {"videoHeight", "1280"}, {"viewCount", "0"}, {"likeCount", "0"}, {"manualLikeCount", "0"},
                {"commentCount", "0"}, {"circle", "0"}, {"categoryId", "1"}, {"isPrivate", "0"}, {"meta", ""}, {"campaignId", "1"},
                {"prevScene", ""}, {"status", "0"}, {"shareUrl", "http://mobile-app.example/{lang}/show/" + id},
                {"link", "http://mobile-app.example/{lang}/show/" + id}, {"time", "2026-12-01 10:00"},
                {"share", share(String.valueOf(title))}}) {
            if (s.get(kv[0]) == null || "".equals(s.get(kv[0]))) s.put((String) kv[0], kv[1]);
        }
        return s;
    }

    static Map<String, Object> share(String title) {
        return map("weiboTitle1", title, "qqZoneTitle", title, "qqZoneDesc", title, "wechatFriendTitle", title,
                "wechatFriendDesc", title);
    }

    public synchronized Map<String, Object> user(String id) {
        return find(new ArrayList<>(users.values()), "id", id);
    }

    /** The user a token belongs to, or null. */
    public synchronized Map<String, Object> userByToken(String token) {
        return token == null || token.isEmpty() ? null : find(new ArrayList<>(users.values()), "token", token);
    }

    /** A user's names and avatar as lists and comments show them. */
    static Map<String, Object> author(Map<String, Object> u) {
        Object nick = u == null ? "" : u.getOrDefault("nickname", "");
        Object avatar = u == null ? "" : u.getOrDefault("avatar", "");
        return map("userName", u == null ? "" : u.getOrDefault("username", ""), "username",
                u == null ? "" : u.getOrDefault("username", ""), "nickName", nick, "sign",
                u == null ? "" : u.getOrDefault("signature", ""), "avatar", avatar, "bigAvatar", avatar);
    }

    public static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> m : list) {
            if (String.valueOf(m.get(key)).equals(String.valueOf(value))) return m;
        }
        return null;
    }

    /** A map from alternating keys and values. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
