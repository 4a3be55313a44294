/*
 * Part of the stand-in back end (see StubServer): the AR item and show details, their comments (comment, reply,
 * delete one's own), likes and the user's like list. AR items and shows live in Store.arItems / Store.shows by id,
 * comments in Store.comments by the commented id (newest last), likes in Store.likes by user id.
 */
package server;

import static server.Store.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DetailHandlers {
    static void register(StubServer s) {
        Store st = s.store;
        s.route("/mobile/get-ar-info", r -> st.arItems.containsKey(r.p("id")) ? Reply.ok(st.arItems.get(r.p("id"))) : Reply.error("101114"));
        s.route("/mobile/get-show-info", r -> st.shows.containsKey(r.p("id")) ? Reply.ok(withCommentCount(st, st.shows.get(r.p("id")))) : Reply.error("101114"));
        s.route("/mobile/get-ar-comment", r -> {
            List<Map<String, Object>> page = page(st, r.p("id"), r.intParam("page", 1), r.intParam("size", 15));
            return Reply.ok(map("count", String.valueOf(comments(st, r.p("id")).size()), "cmtInfos", page));
        });
        s.route("/mobile/get-activity-comment", r -> Reply.ok(map("items", page(st, r.p("id"), r.intParam("page", 1), 20))));
        s.route("/user-comment/add-ar-comment", r -> comment(st, r, st.arItems));
        s.route("/user-comment/add-activity-comment", r -> comment(st, r, st.shows));
        s.route("/mobile/delete-ar-comment", r -> {
            Map<String, Object> user = AccountHandlers.byToken(st, r.p("token"));
            for (List<Map<String, Object>> list : st.comments.values()) {
                for (Map<String, Object> c : list) {
                    if (c.get("commentId").equals(r.p("id"))) {
                        if (user == null || !user.get("id").equals(c.get("userId"))) return Reply.error("10002");
                        list.remove(c);
                        return Reply.ok(null);
                    }
                }
            }
            return Reply.error("71020");
        });
        s.route("/mobile/get-like-list", r -> {
            Map<String, Object> user = AccountHandlers.byToken(st, r.p("token"));
            List<Map<String, Object>> ids = new ArrayList<>();
            if (user != null) {
                for (String id : likes(st, user)) ids.add(map("targetId", id));
            }
            return Reply.ok(ids);
        });
        s.route("/mobile/add-ar-like", r -> like(st, r, st.arItems, true));
        s.route("/mobile/delete-ar-like", r -> like(st, r, st.arItems, false));
        s.route("/mobile/add-activity-like", r -> like(st, r, st.shows, true));
        s.route("/mobile/delete-activity-like", r -> like(st, r, st.shows, false));
    }

    private static List<Map<String, Object>> comments(Store st, String id) {
        return st.comments.computeIfAbsent(id, k -> new ArrayList<>());
    }

    /** Newest first, page 1-based. */
    private static List<Map<String, Object>> page(Store st, String id, int page, int size) {
        List<Map<String, Object>> all = new ArrayList<>(comments(st, id));
        java.util.Collections.reverse(all);
        int from = Math.min(all.size(), (Math.max(page, 1) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static Map<String, Object> withCommentCount(Store st, Map<String, Object> show) {
        show.put("commentCount", String.valueOf(comments(st, (String) show.get("id")).size()));
        return show;
    }

    private static Set<String> likes(Store st, Map<String, Object> user) {
        return st.likes.computeIfAbsent((String) user.get("id"), k -> new LinkedHashSet<>());
    }

    private static Map<String, Object> comment(Store st, Req r, Map<String, Map<String, Object>> targets) {
        Map<String, Object> user = AccountHandlers.byToken(st, r.p("token"));
        if (user == null) return Reply.error("10002");
        if (r.p("content").trim().isEmpty()) return Reply.error("101112");
        if (r.p("content").length() > 200) return Reply.error("101113");
        if (!targets.containsKey(r.p("id"))) return Reply.error("101114");
        String content = r.p("content");
        for (Map<String, Object> c : comments(st, r.p("id"))) {
            if (c.get("commentId").equals(r.p("replyId"))) content = "@" + c.get("nickName") + ": " + content;
        }
        comments(st, r.p("id")).add(map("commentId", st.newId(), "userId", user.get("id"), "username", user.get("username"),
                "nickName", user.get("nickname"), "sign", user.get("signature"), "bigAvatar", user.get("avatar"),
                "content", content, "replyId", r.p("replyId"),
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        return Reply.ok(null);
    }

    private static Map<String, Object> like(Store st, Req r, Map<String, Map<String, Object>> targets, boolean add) {
        Map<String, Object> user = AccountHandlers.byToken(st, r.p("token"));
        Map<String, Object> target = targets.get(r.p("id"));
        if (user == null) return Reply.error("10002");
        if (target == null) return Reply.error("101114");
        boolean changed = add ? likes(st, user).add(r.p("id")) : likes(st, user).remove(r.p("id"));
        if (changed) {
            int count = Integer.parseInt(String.valueOf(target.getOrDefault("likeCount", "0")));
            target.put("likeCount", String.valueOf(count + (add ? 1 : -1)));
        }
        return Reply.ok(map("likeCount", target.get("likeCount")));
    }
}
