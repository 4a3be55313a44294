/*
 * Part of the stand-in back end (see StubServer): app-wide endpoints: the update check's version record, the
 * /mobile/setting switch, ACRA's crash reports, and the static web pages the WebViews open.
 */
package server;

import static server.Store.map;

class AppHandlers {
    static void register(StubServer s) {
        Store st = s.store;
        // http://www.arapp.example/release[/autoupdate/17]/android/{lang}/latest/version
        s.route("^/release(/autoupdate/17)?/android/[a-z]+/latest/version$",
                r -> st.version == null ? Reply.status(404, "no version") : st.version);
        s.route("/mobile/setting", r -> st.netState == null ? Reply.status(500, "setting unavailable")
                : Reply.ok(map("netState", st.netState)));
        // ACRA 4.x PUTs JSON to formUri + "/" + report id (CouchDB's acra-storage update handler)
        s.route("^/acra-myapp/_design/acra-storage/_update/report(/.*)?$", r -> {
            st.crashReports.add(r.text());
            return Reply.status(201, "{\"ok\":true}");
        });
        s.route("^/.*\\.html$", r -> Reply.html("<html><body><h1>" + r.host + r.path + "</h1></body></html>"));
    }
}
