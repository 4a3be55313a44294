/*
 * Part of the stand-in back end (see StubServer): the content home's lists. Shows are served from the store, 10 a page,
 * by category; a later page leaves out the ids the app says it already shows (the real feed is in random order). The
 * follows tab serves the shows of the users whom the token's user follows; an activity page serves the activity and
 * the shows made in it.
 */
package server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.map;

class FoundHandlers {
    static final int PAGE_SIZE = 10;

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/mobile/show-category", r -> Reply.ok(st.showCategories));
        s.route("/show/get-show-list", r -> {
            String category = r.p("categoryId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> show : st.shows) {
                if (category.isEmpty() || "0".equals(category) || category.equals(show.get("categoryId"))) list.add(show);
            }
            return page(list, r.intParam("page", 1), r.p("showIds"));
        });
        s.route("/show/get-follow-show-list", r -> {
            Map<String, Object> user = AccountHandlers.byToken(st, r.p("token"));
            if (user == null) return Reply.error("100000");
            String userId = String.valueOf(user.get("id"));
            Collection<String> followed = st.follows.getOrDefault(userId, new HashSet<>());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> show : st.shows) {
                if (followed.contains(String.valueOf(show.get("userId")))) list.add(show);
            }
            return page(list, r.intParam("page", 1), "");
        });
        s.route("/activity/get-activity-info", r -> {
            Map<String, Object> activity = byId(st.campaigns, r.p("id"));
            return activity == null ? Reply.error("101106") : Reply.ok(activity);
        });
        s.route("/activity/get-activity-show-list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> show : st.shows) {
                if (r.p("activityId").equals(String.valueOf(show.get("activityId")))) list.add(show);
            }
            return page(list, r.intParam("page", 1), "");
        });
    }

    static Map<String, Object> byId(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) {
            if (id.equals(String.valueOf(m.get("id")))) return m;
        }
        return null;
    }

    /** One page of the list; with shown ids, the first page-full of the others. */
    static Map<String, Object> page(List<Map<String, Object>> list, int page, String shownIds) {
        int totalPage = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        List<Map<String, Object>> items = new ArrayList<>();
        if (shownIds.isEmpty()) {
            int from = (page - 1) * PAGE_SIZE;
            for (int i = Math.max(0, from); i < list.size() && i < from + PAGE_SIZE; i++) items.add(list.get(i));
        } else {
            Set<String> shown = new HashSet<>(Arrays.asList(new Gson().fromJson(shownIds, String[].class)));
            for (Map<String, Object> show : list) {
                if (items.size() < PAGE_SIZE && !shown.contains(String.valueOf(show.get("id")))) items.add(show);
            }
        }
        return Reply.ok(map("items", items, "randPage", totalPage, "totalPage", totalPage, "currentPage", page));
    }
}
