/*
 * Part of the stand-in back end (see StubServer): publishing an uploaded photo or clip as an activity, for a user
 * (by token) or a guest, and a user's activity pages. Activities live in Store.activities, newest last.
 */
package server;

import static server.Store.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ShareHandlers {
    static void register(StubServer s) {
        Store st = s.store;
        s.route("/activity/add-activity", r -> r.p("token").isEmpty() ? Reply.error("101010") : publish(st, r, r.p("token")));
        s.route("/activity/add-guest-activity", r -> publish(st, r, ""));
        // a user's activities, 10 a page, newest first
        s.route("/mobile/get-activity", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> a : st.activities) {
                if (!r.p("token").isEmpty() && r.p("token").equals(a.get("owner"))) mine.add(0, a);
            }
            int page = Math.max(1, r.intParam("page", 1));
            return Reply.ok(mine.subList(Math.min(mine.size(), (page - 1) * 10), Math.min(mine.size(), page * 10)));
        });
    }

    private static Map<String, Object> publish(Store st, Req r, String owner) {
        if (r.p("photo").isEmpty()) return Reply.error("51000");
        String id = st.newId();
        String title = r.p("desc").isEmpty() ? r.p("title") : r.p("desc");
        Map<String, Object> share = map("weiboTitle1", title, "qqZoneTitle", title, "qqZoneDesc", r.p("title"),
                "wechatFriendTitle", title, "wechatFriendDesc", r.p("title"));
        Map<String, Object> activity = map("id", id, "owner", owner, "arName", r.p("title"), "desc", r.p("desc"),
                "photo", r.p("photo"), "video", r.p("video"), "ieId", r.p("ieId"), "meta", r.p("meta"),
                "isPrivate", r.p("isPrivate"), "time", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm").format(new java.util.Date()), "link", "http://share.app-host.example/{lang}/activity/" + id,
                "share", share);
        st.activities.add(activity);
        activity.put("title", r.p("title"));
        st.shows.add(Store.asShow(activity, st.userByToken(owner), Store.find(st.ars, "ieId", r.p("ieId"))));
        return Reply.m(map("id", id, "shareUrl", activity.get("link"), "share", share));
    }
}
