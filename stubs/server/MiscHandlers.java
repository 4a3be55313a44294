/*
 * Part of the stand-in back end (see StubServer): feedback and app logs (kept), and the images the app loads (a tiny PNG for any image path it has no upload for).
 */
package server;

import static server.Store.map;

import java.util.Base64;

class MiscHandlers {
    /** A 1x1 grey PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/mobile/feedback", r -> {
            st.feedback.add(r.params);
            return Reply.ok(null);
        });
        s.route("/app_logs", r -> {
            st.feedback.add(map2("log", r.text()));
            return Reply.ok(null);
        });
        s.route("^/img/.*\\.(png|jpg)$", r -> new Reply(200, "image/png", PNG));
    }

    private static java.util.Map<String, String> map2(String k, String v) {
        java.util.Map<String, String> m = new java.util.LinkedHashMap<>();
        m.put(k, v);
        return m;
    }
}
