/*
 * Part of the stand-in back end (see StubServer): the content catalogue: AR categories, lists and detail, the show
 * feed (by category, by followed users, by AR, by campaign, by user), show detail, campaign info, search, the AR scene
 * picker's catalogue and favorites, and collections. Shows are joined with their author at reply time.
 */
package server;

import static server.Store.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class ContentHandlers {
    static void register(StubServer s) {
        Store st = s.store;
        s.route("/mobile/ar-category", r -> Reply.ok(st.arCategories));
        s.route("/mobile/get-ar", r -> Reply.ok(Reply.page(filter(st.ars,
                a -> r.p("categoryId").isEmpty() || r.p("categoryId").equals(a.get("categoryId"))),
                r.intParam("page", 1), r.intParam("size", 10))));
        s.route("/mobile/get-ar-info", r -> {
            Map<String, Object> ar = Store.find(st.ars, "id", r.p("id"));
            if (ar == null) return Reply.error("101106");
            Map<String, Object> v = new LinkedHashMap<>(ar);
            v.put("showList", views(st, filter(st.shows, x -> ar.get("ieId").equals(x.get("ieId")) && isPublic(x))));
            return Reply.ok(v);
        });
        // banners (type0), ARs (type1) and campaigns (type3)
        s.route("/ar/get-ar-list", r -> {
            List<Object> banners = new ArrayList<>();
            for (Map<String, Object> c : st.campaigns) {
                banners.add(map("bannerType", "3", "extra", map("id", c.get("id"), "activityId", c.get("id"),
                        "photo", c.get("advertisePhoto"), "code", c.get("code"), "modelType", c.get("modelType"))));
            }
            Map<String, Object> page = Reply.page(st.ars, r.intParam("page", 1), 10);
            return Reply.ok(map("type0", banners, "type1", page.get("items"), "type3", st.campaigns,
                    "totalPage", page.get("totalPage"), "currentPage", page.get("currentPage")));
        });
        s.route("/mobile/show-category", r -> Reply.ok(st.showCategories));
        // one show category ("0" = all); the ids already shown (showIds) are left out
        s.route("/show/get-show-list", r -> {
            List<String> shown = List.of(r.p("showIds").replaceAll("[\\[\\]\" ]", "").split(","));
            String category = r.p("categoryId").isEmpty() ? "0" : r.p("categoryId");
            List<Map<String, Object>> list = filter(st.shows, x -> isPublic(x) && !shown.contains(x.get("id"))
                    && (category.equals("0") || category.equals(x.get("categoryId"))));
            Map<String, Object> page = Reply.page(views(st, list), shown.get(0).isEmpty() ? r.intParam("page", 1) : 1, 10);
            page.put("currentPage", r.intParam("page", 1));
            page.put("totalPage", Math.max(1, (filter(st.shows, ContentHandlers::isPublic).size() + 9) / 10));
            page.put("randPage", 0);
            return Reply.ok(page);
        });
        s.route("/show/get-follow-show-list", r -> {
            Map<String, Object> me = st.userByToken(r.p("token"));
            if (me == null) return Reply.error("100000");
            return Reply.ok(Reply.page(views(st, filter(st.shows, x -> isPublic(x)
                    && st.follows(me.get("id"), x.get("userId")))), r.intParam("page", 1), 10));
        });
        s.route("/show/get-ar-show-list", r -> Reply.ok(Reply.page(views(st, filter(st.shows,
                x -> isPublic(x) && r.p("ieId").equals(x.get("ieId")))), r.intParam("page", 1), r.intParam("size", 10))));
        s.route("/mobile/get-user-show", r -> {
            Map<String, Object> me = st.userByToken(r.p("token"));
            String uid = r.p("userId").isEmpty() && me != null ? (String) me.get("id") : r.p("userId");
            return Reply.ok(Reply.page(views(st, filter(st.shows, x -> uid.equals(x.get("userId"))
                    && (isPublic(x) || me != null && uid.equals(me.get("id"))))), r.intParam("page", 1),
                    r.intParam("size", 18)));
        });
        s.route("/mobile/get-show-info", r -> {
            Map<String, Object> show = Store.find(st.shows, "id", r.p("id"));
            if (show == null) return Reply.error("101106");
            show.put("viewCount", String.valueOf(Integer.parseInt((String) show.get("viewCount")) + 1));
            return Reply.ok(view(st, show));
        });
        s.route("/activity/get-activity-info", r -> {
            Map<String, Object> c = Store.find(st.campaigns, "id", r.p("id"));
            return c == null ? Reply.error("101106") : Reply.ok(c);
        });
        s.route("/activity/get-activity-show-list", r -> Reply.ok(Reply.page(views(st, filter(st.shows,
                x -> isPublic(x) && r.p("activityId").equals(x.get("campaignId")))), r.intParam("page", 1), 10)));
        s.route("/search/hot-words", r -> {
            List<Object> words = new ArrayList<>();
            for (Map<String, Object> a : st.ars) words.add(map("title", a.get("title")));
            return Reply.ok(words);
        });
        s.route("/search/search", r -> {
            String kw = r.p("keyword").isEmpty() ? r.p("kw") : r.p("keyword");
            int page = r.intParam("page", 1);
            int size = r.intParam("size", 10);
            Predicate<Map<String, Object>> hit = x -> String.valueOf(x.get("title")).toLowerCase()
                    .contains(kw.toLowerCase());
            return Reply.ok(map("arList", Reply.page(filter(st.ars, hit), page, size),
                    "showList", Reply.page(views(st, filter(st.shows, x -> isPublic(x) && (hit.test(x)
                            || String.valueOf(view(st, x).get("nickName")).contains(kw)))), page, size)));
        });
        // the AR scene picker: categories with their items ("0" is the favorites pseudo-category)
        s.route("/ar/get-scene-list", r -> {
            List<Object> cats = new ArrayList<>();
            Map<String, Object> items = new LinkedHashMap<>();
            cats.add(map("id", "0", "name", "Favorites", "show_more", "0"));
            for (Map<String, Object> c : st.arCategories) {
                cats.add(c);
                items.put((String) c.get("id"), scenes(filter(st.ars, a -> c.get("id").equals(a.get("categoryId")))));
            }
            return Reply.ok(map("category", cats, "items", items));
        });
        s.route("/ar/get-favorite-list", r -> Reply.ok(map("category", scenes(collected(st, r.p("uid"))))));
        s.route("/mobile/get-collection-list", r -> Reply.ok(Reply.page(collected(st, r.p("userId")),
                r.intParam("page", 1), 10)));
        s.route("/mobile/get-collection-ids", r -> {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> a : collected(st, r.p("userId"))) ids.add(map("targetId", a.get("id")));
            return Reply.ok(ids);
        });
    }

    static boolean isPublic(Map<String, Object> show) {
        return !"1".equals(show.get("isPrivate"));
    }

    private static List<Map<String, Object>> collected(Store st, String userId) {
        return filter(st.ars, a -> st.collections.contains(userId + ">" + a.get("id")));
    }

    private static List<Object> scenes(List<Map<String, Object>> ars) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : ars) {
            list.add(map("ieId", a.get("ieId"), "isNew", a.get("isNew"), "photoIcon", a.get("photoIcon"),
                    "modelType", a.get("modelType")));
        }
        return list;
    }

    static List<Map<String, Object>> filter(List<Map<String, Object>> list, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) {
            if (p.test(m)) out.add(m);
        }
        return out;
    }

    /** A show with its author's names and avatars (a guest show has none). */
    static Map<String, Object> view(Store st, Map<String, Object> show) {
        Map<String, Object> v = new LinkedHashMap<>(show);
        v.putAll(Store.author(st.user(String.valueOf(show.get("userId")))));
        return v;
    }

    static List<Map<String, Object>> views(Store st, List<Map<String, Object>> shows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : shows) out.add(view(st, x));
        return out;
    }
}
