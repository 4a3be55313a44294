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
        ShareHandlers.register(s);
        ArShowHandlers.register(s);
        SplashHandlers.register(s);
    }
}
