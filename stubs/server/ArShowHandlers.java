/*
 * Part of the stand-in back end (see StubServer): the AR show list of ArShowActivity, paged from the shows in the
 * store, newest added last.
 */
package server;

import static server.Store.map;

import java.util.List;
import java.util.Map;

class ArShowHandlers {
    static final int PAGE_SIZE = 10;

    static void register(StubServer s) {
        s.route("/mobile/get-ar-show", r -> {
            List<Map<String, Object>> shows = s.store.arShows;
            int page = Math.max(1, r.intParam("page", 1));
            int from = Math.min(shows.size(), (page - 1) * PAGE_SIZE);
            int to = Math.min(shows.size(), from + PAGE_SIZE);
            int totalPage = (shows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            return Reply.ok(map("currentPage", page, "totalPage", totalPage, "items", shows.subList(from, to)));
        });
    }
}
