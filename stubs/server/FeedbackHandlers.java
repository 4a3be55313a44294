/*
 * Part of the stand-in back end (see StubServer): user feedback (the feedback form of the newer scan page), kept in
 * the store; empty text is refused with the code the app names (101101).
 */
package server;

class FeedbackHandlers {
    static void register(StubServer s) {
        s.route("/mobile/feedback", r -> {
            if (r.p("content").trim().isEmpty()) {
                return Reply.error("101101");
            }
            s.store.feedback.add(r.params);
            return Reply.ok(null);
        });
    }
}
