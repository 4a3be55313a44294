/*
 * Part of the stand-in back end (see StubServer): deleting one's own show (publishing is in ShareHandlers).
 */
package server;

import java.util.Map;

class PublishHandlers {
    static void register(StubServer s) {
        Store st = s.store;
        s.route("/mobile/delete-activity", r -> {
            Map<String, Object> me = st.userByToken(r.p("token"));
            if (me == null) return Reply.error("100000");
            Map<String, Object> show = Store.find(st.shows, "id", r.p("id"));
            if (show == null || !me.get("id").equals(show.get("userId"))) return Reply.error("101106");
            st.shows.remove(show);
            st.activities.remove(show);
            return Reply.ok(null);
        });
    }
}
