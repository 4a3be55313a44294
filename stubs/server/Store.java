/*
 * Part of the stand-in back end (see StubServer): the in-memory state that the endpoints read and change.
 * Records are JSON-like maps of strings, in the field names the app reads. clear() puts back a small sample
 * catalogue (two AR categories, three ARs, a campaign, three shows by two users, an ad) so the screens have content.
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

    public final List<Map<String, Object>> users = new ArrayList<>();
    /** token -> user id */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** mobile -> last SMS code sent */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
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
    /** "follower>followee" pairs. */
    public final Set<String> follows = new LinkedHashSet<>();
    /** "userId>arId" pairs (collected AR scenes). */
    public final Set<String> collections = new LinkedHashSet<>();
    public final List<Map<String, Object>> ads = new ArrayList<>();
    public final List<Map<String, Object>> adEvents = new ArrayList<>();
    /** Feedback and app logs received. */
    public final List<Map<String, String>> feedback = new ArrayList<>();
    /** The AR shows of ArShowActivity's list (id, title). */
    public final List<Map<String, Object>> arShows = new ArrayList<>();

    private int nextId = 100;

    Store() {
        clear();
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    synchronized void clear() {
        version = null;
        netState = "on";
        for (java.util.Collection<?> c : List.of(crashReports, uploadTokens, users, arCategories, ars,
                showCategories, shows, campaigns, comments, likes, follows, collections, ads, adEvents, feedback)) {
            c.clear();
        }
        uploads.clear();
        tokens.clear();
        smsCodes.clear();
        arShows.clear();
        nextId = 100;
        seed();
    }

    private void seed() {
        Map<String, Object> ann = addUser("13800000001", "ann", "123456");
        Map<String, Object> bob = addUser("13800000002", "bob", "123456");
        arCategories.add(map("id", "1", "name", "Animals", "show_more", "1"));
        arCategories.add(map("id", "2", "name", "Science", "show_more", "0"));
        addAr("1", "Dinosaur", "1001");
        addAr("1", "Panda", "1002");
        addAr("2", "Solar system", "1003");
        showCategories.add(map("id", "1", "name", "Hot"));
        showCategories.add(map("id", "2", "name", "New"));
        campaigns.add(map("id", "1", "activityTitle", "Summer AR", "advertisePhoto", img("campaign1"),
                "content", "<p>Scan and share</p>", "modelType", "1", "code", "1001", "ieId", ars.get(0).get("ieId")));
        addShow(ann, "My dinosaur", ars.get(0));
        addShow(ann, "Panda at home", ars.get(1));
        addShow(bob, "Planets", ars.get(2));
        ads.add(map("id", "ad1", "adImgUrl", img("ad1"), "adTitle", "Sample ad", "adUrl", "http://api.example/ad1",
                "adTime", 30, "startTime", 0, "endTime", 4102444800L, "adTypeId", "3", "adType", 3,
                "isshowskip", "1", "adImgW", 300, "adImgH", 50));
    }

    static String img(String name) {
        return "http://api.example/img/" + name + ".png";
    }

    public synchronized Map<String, Object> addUser(String mobile, String username, String password) {
        String id = newId();
        Map<String, Object> u = map("id", id, "userId", id, "username", username, "password", password,
                "mobile", mobile, "token", "", "avatar", img("avatar" + id), "bigAvatar", img("avatar" + id),
                "nickname", username, "nickName", username, "gender", "1", "signature", "", "sign", "",
                "birthDay", "", "pwdStatus", "0", "unreadCount", "0", "is_wx_bind", "0", "is_qq_bind", "0",
                "is_sina_bind", "0", "isExistPwd", password.isEmpty() ? 0 : 1);
        users.add(u);
        return u;
    }

    /** Signs a user in: a new token. */
    public synchronized String login(Map<String, Object> user) {
        String token = "token-" + user.get("id") + "-" + newId();
        tokens.put(token, (String) user.get("id"));
        user.put("token", token);
        return token;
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
        String id = newId();
        Map<String, Object> s = map("id", id, "activityId", id, "type", "1", "uuid", "u" + id, "bbsUid", "",
                "userId", user == null ? "0" : user.get("id"), "title", title, "desc", title, "intro", title,
                "arTitle", ar == null ? "" : ar.get("title"), "arName", ar == null ? "" : ar.get("title"),
                "ieId", ar == null ? "" : ar.get("ieId"), "code", ar == null ? "" : ar.get("code"),
                "modelType", "1", "photo", img("show" + id), "video", "", "videoWidth", "720",
                "videoHeight", "1280", "viewCount", "0", "likeCount", "0", "manualLikeCount", "0",
                "commentCount", "0", "circle", "0", "isPrivate", "0", "meta", "", "campaignId", "1", "prevScene", "",
                "status", "0", "shareUrl", "http://mobile-app.example/{lang}/show/" + id,
                "link", "http://mobile-app.example/{lang}/show/" + id, "time", "2026-12-01 10:00",
                "share", share(title));
        shows.add(s);
        return s;
    }

    static Map<String, Object> share(String title) {
        return map("weiboTitle1", title, "qqZoneTitle", title, "qqZoneDesc", title, "wechatFriendTitle", title,
                "wechatFriendDesc", title);
    }

    public synchronized Map<String, Object> user(String id) {
        return find(users, "id", id);
    }

    /** The user a token belongs to, or null. */
    public synchronized Map<String, Object> userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : user(id);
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
