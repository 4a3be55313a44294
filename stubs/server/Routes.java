/*
 * Part of the stand-in back end (see StubServer): which handler serves which path. Each area's handlers live in
 * their own file and register themselves here.
 */
package server;

class Routes {
    static void register(StubServer s) {
        AppHandlers.register(s);
        UploadHandlers.register(s);
        AccountHandlers.register(s);
        PassportHandlers.register(s);
        ContentHandlers.register(s);
        SocialHandlers.register(s);
        PublishHandlers.register(s);
        MiscHandlers.register(s);
        ShareHandlers.register(s);
        ArShowHandlers.register(s);
        AdHandlers.register(s);
        FeedbackHandlers.register(s);
    }
}
