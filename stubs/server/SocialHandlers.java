/*
 * Part of the stand-in back end (see StubServer): comments on ARs (target "2") and shows (target "4"), likes and
 * the like list, my praise (ARs and shows I liked), messages (comments and likes on my shows, replies to me), fans,
 * follows, follow and unfollow. Writes need a valid token (else "100000"). Counts on the AR or show are kept in step.
 */
package server;

import static server.Store.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SocialHandlers {
    static void register(StubServer s) {
        Store st = s.store;
        for (String p : new String[]{"/mobile/", "/user-comment/"}) {
            s.route(p + "add-ar-comment", r -> addComment(st, r, "2"));
            s.route(p + "add-activity-comment", r -> addComment(st, r, "4"));
        }
        s.route("/mobile/get-ar-comment", r -> comments(st, r, "2", 15));
        s.route("/mobile/get-activity-comment", r -> comments(st, r, "4", 20));
        s.route("/mobile/delete-ar-comment", r -> {
            Map<String, Object> me = st.userByToken(r.p("token"));
            if (me == null) return Reply.error("100000");
            Map<String, Object> c = Store.find(st.comments, "commentId", r.p("id"));
            if (c == null || !me.get("id").equals(c.get("userId"))) return Reply.error("101000");
            st.comments.remove(c);
            count(target(st, (String) c.get("target"), (String) c.get("targetId")), "commentCount", -1);
            return Reply.ok(null);
        });
        s.route("/mobile/add-ar-like", r -> like(st, r, "2", true));
        s.route("/mobile/delete-ar-like", r -> like(st, r, "2", false));
        s.route("/mobile/add-activity-like", r -> like(st, r, "4", true));
        s.route("/mobile/delete-activity-like", r -> like(st, r, "4", false));
        s.route("/mobile/get-like-list", r -> {
            Map<String, Object> me = st.userByToken(r.p("token"));
            if (me == null) return Reply.error("100000");
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> l : liked(st, me, null)) ids.add(map("target", l.get("target"), "targetId", l.get("targetId")));
            return Reply.ok(ids);
        });
        s.route("/mypraise/get-ar-praise", r -> praise(st, r, "2"));
        s.route("/mypraise/get-show-praise", r -> praise(st, r, "4"));
        // comments on my shows or replies to me, newest first; actStatus "1" when the show is gone
        s.route("/message/get-comment-list", r -> {
            Map<String, Object> me = st.userByToken(r.p("token"));
            if (me == null) return Reply.error("100000");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : st.comments) {
                Map<String, Object> show = "4".equals(c.get("target")) ? Store.find(st.shows, "id", c.get("targetId")) : null;
                boolean mine = show != null && me.get("id").equals(show.get("userId"));
                if (!me.get("id").equals(c.get("userId")) && (mine || me.get("id").equals(c.get("replyUserId")))) {
                    Map<String, Object> v = new LinkedHashMap<>(c);
                    v.put("showId", "4".equals(c.get("target")) ? c.get("targetId") : "");
                    v.put("actStatus", "4".equals(c.get("target")) && show == null ? "1" : "0");
                    list.add(0, v);
                }
            }
            return Reply.ok(Reply.page(list, r.intParam("page", 1), r.intParam("size", 10)));
        });
        s.route("/message/get-thumb-list", r -> {
            Map<String, Object> me = st.userByToken(r.p("token"));
            if (me == null) return Reply.error("100000");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> l : st.likes) {
                Map<String, Object> show = "4".equals(l.get("target")) ? Store.find(st.shows, "id", l.get("targetId")) : null;
                Map<String, Object> liker = st.user((String) l.get("userId"));
                if (show != null && me.get("id").equals(show.get("userId")) && liker != null && liker != me) {
                    Map<String, Object> v = ContentHandlers.view(st, show);
                    v.putAll(Store.author(liker));
                    v.put("userId", liker.get("id"));
                    v.put("time", l.get("time"));
                    list.add(0, v);
                }
            }
            return Reply.ok(Reply.page(list, r.intParam("page", 1), r.intParam("size", 10)));
        });
        s.route("/user/get-fans", r -> people(st, r, false));
        s.route("/user/get-follows", r -> people(st, r, true));
        s.route("/user/follow", r -> follow(st, r, true));
        s.route("/user/unfollow", r -> follow(st, r, false));
    }

    /** 101112: empty content, 101113: longer than 140, 101114: no such AR / show. */
    private static Object addComment(Store st, Req r, String target) {
        Map<String, Object> me = st.userByToken(r.p("token"));
        if (me == null) return Reply.error("100000");
        String content = r.p("content").trim();
        if (content.isEmpty()) return Reply.error("101112");
        if (content.length() > 140) return Reply.error("101113");
        Map<String, Object> t = target(st, target, r.p("id"));
        if (t == null) return Reply.error("101114");
        Map<String, Object> reply = Store.find(st.comments, "commentId", r.p("replyId"));
        String id = st.newId();
        Map<String, Object> c = map("commentId", id, "id", id, "target", target, "targetId", r.p("id"),
                "userId", me.get("id"));
        c.putAll(Store.author(me));
        c.putAll(map("content", content, "replyId", reply == null ? "" : reply.get("commentId"),
                "replyUserId", reply == null ? "" : reply.get("userId"),
                "replyNickName", reply == null ? "" : reply.get("nickName"), "time", now()));
        st.comments.add(c);
        count(t, "commentCount", 1);
        return Reply.ok(id);
    }

    private static Object comments(Store st, Req r, String target, int defSize) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : st.comments) {
            if (target.equals(c.get("target")) && r.p("id").equals(c.get("targetId"))) list.add(0, c);
        }
        Map<String, Object> page = Reply.page(list, r.intParam("page", 1), r.intParam("size", defSize));
        page.put("cmtInfos", page.get("items"));
        return Reply.ok(page);
    }

    private static Object like(Store st, Req r, String target, boolean add) {
        Map<String, Object> me = st.userByToken(r.p("token"));
        if (me == null) return Reply.error("100000");
        Map<String, Object> t = target(st, target, r.p("id"));
        if (t == null) return Reply.error("101106");
        List<Map<String, Object>> mine = liked(st, me, target);
        mine.removeIf(l -> !r.p("id").equals(l.get("targetId")));
        if (add && mine.isEmpty()) {
            st.likes.add(map("userId", me.get("id"), "target", target, "targetId", r.p("id"), "time", now()));
            count(t, "likeCount", 1);
        } else if (!add && !mine.isEmpty()) {
            st.likes.remove(mine.get(0));
            count(t, "likeCount", -1);
        }
        return Reply.ok(map("likeCount", t.get("likeCount")));
    }

    private static Object praise(Store st, Req r, String target) {
        Map<String, Object> me = st.userByToken(r.p("token"));
        if (me == null) return Reply.error("100000");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> l : liked(st, me, target)) {
            Map<String, Object> t = target(st, target, (String) l.get("targetId"));
            if (t != null) list.add(0, "4".equals(target) ? ContentHandlers.view(st, t) : t);
        }
        return Reply.ok(Reply.page(list, r.intParam("page", 1), 10));
    }

    /** Fans (or follows) of target, or of the caller when target is empty; status: "1" I follow them, "2" both. */
    private static Object people(Store st, Req r, boolean follows) {
        Map<String, Object> me = st.userByToken(r.p("token"));
        String target = !r.p("target").isEmpty() ? r.p("target") : !r.p("userId").isEmpty() ? r.p("userId")
                : me == null ? null : (String) me.get("id");
        if (target == null) return Reply.error("100000");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : new ArrayList<>(st.users.values())) {
            String other = String.valueOf(u.get("id"));
            if (!(follows ? st.follows(target, other) : st.follows(other, target))) continue;
            boolean iFollow = me != null && st.follows(me.get("id"), other);
            boolean followsMe = me != null && st.follows(other, me.get("id"));
            Map<String, Object> v = Store.author(u);
            v.putAll(map("userId", other, "followUserId", other,
                    "myFollowFanStatus", iFollow ? (followsMe ? "2" : "1") : "0"));
            list.add(v);
        }
        return Reply.ok(Reply.page(list, r.intParam("page", 1), r.intParam("size", 10)));
    }

    private static Object follow(Store st, Req r, boolean add) {
        Map<String, Object> me = st.userByToken(r.p("token"));
        if (me == null) return Reply.error("100000");
        String uid = r.p("uid").isEmpty() ? r.p("userId") : r.p("uid");
        if (st.user(uid) == null || uid.equals(me.get("id"))) return Reply.error("101106");
        java.util.Set<String> mine = st.follows.computeIfAbsent(String.valueOf(me.get("id")),
                k -> new java.util.LinkedHashSet<>());
        if (add) mine.add(uid);
        else mine.remove(uid);
        return Reply.ok(null);
    }

    private static List<Map<String, Object>> liked(Store st, Map<String, Object> me, String target) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> l : st.likes) {
            if (me.get("id").equals(l.get("userId")) && (target == null || target.equals(l.get("target")))) list.add(l);
        }
        return list;
    }

    static Map<String, Object> target(Store st, String target, String id) {
        return Store.find("2".equals(target) ? st.ars : st.shows, "id", id);
    }

    static void count(Map<String, Object> record, String field, int delta) {
        if (record != null) {
            record.put(field, String.valueOf(Math.max(0, Integer.parseInt(String.valueOf(record.get(field))) + delta)));
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
