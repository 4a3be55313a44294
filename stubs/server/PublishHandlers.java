/*
 * Part of the stand-in back end (see StubServer): publishing a show (signed in or as a guest), the user's own
 * show pages, deleting one, and handing guest shows to the user who signs in. Replies use the ReturnResponse
 * envelope {"errorCode","m"} where the app reads m.
 */
package server;

import static server.Store.map;

import java.util.Map;

class PublishHandlers {
    static void register(StubServer s) {
        Store st = s.store;
        for (String p : new String[]{"/activity/", "/mobile/"}) {
            s.route(p + "add-activity", r -> {
                Map<String, Object> me = st.userByToken(r.p("token"));
                return me == null ? Reply.error("100000") : publish(st, r, me);
            });
            s.route(p + "add-guest-activity", r -> publish(st, r, null));
        }
        s.route("/mobile/get-activity", r -> {
            Map<String, Object> me = st.userByToken(r.p("token"));
            String uid = !r.p("userId").isEmpty() ? r.p("userId") : me == null ? null : (String) me.get("id");
            if (uid == null) return Reply.error("100000");
            return Reply.ok(Reply.page(ContentHandlers.views(st, ContentHandlers.filter(st.shows,
                    x -> uid.equals(x.get("userId")))), r.intParam("page", 1), r.intParam("size", 10)));
        });
        s.route("/mobile/delete-activity", r -> {
            Map<String, Object> me = st.userByToken(r.p("token"));
            if (me == null) return Reply.error("100000");
            Map<String, Object> show = Store.find(st.shows, "id", r.p("id"));
            if (show == null || !me.get("id").equals(show.get("userId"))) return Reply.error("101106");
            st.shows.remove(show);
            return Reply.ok(null);
        });
        // ids: the guest shows (comma-separated) the signed-in user takes over
        s.route("/mobile/update-guest-activity-relation", r -> {
            Map<String, Object> me = st.userByToken(r.p("token"));
            if (me == null) return Reply.error("100000");
            for (String id : r.p("ids").split(",")) {
                Map<String, Object> show = Store.find(st.shows, "id", id.trim());
                if (show != null && "0".equals(show.get("userId"))) show.put("userId", me.get("id"));
            }
            return Reply.ok(null);
        });
    }

    /** photo is required (101102); video, when sent, must be an mp4 URL (101103). */
    private static Object publish(Store st, Req r, Map<String, Object> me) {
        if (r.p("photo").isEmpty()) return Reply.error("101102");
        if (!r.p("video").isEmpty() && !r.p("video").endsWith(".mp4")) return Reply.error("101103");
        Map<String, Object> ar = Store.find(st.ars, "ieId", r.p("ieId"));
        Map<String, Object> show = st.addShow(me, r.p("title"), ar);
        for (String f : new String[]{"photo", "video", "meta", "desc", "isPrivate", "dev", "system"}) {
            show.put(f, r.p(f));
        }
        show.put("isPrivate", r.p("isPrivate").isEmpty() ? "0" : r.p("isPrivate"));
        return Reply.m(map("id", show.get("id"), "shareUrl", show.get("shareUrl"), "share", show.get("share")));
    }
}
