/*
 * Part of the stand-in back end (see StubServer): the images the app loads (a tiny PNG for any /img/ path).
 */
package server;

import java.util.Base64;

class MiscHandlers {
    /** A 1x1 grey PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    static void register(StubServer s) {
        // Every matching path, .jpg too, gets this one PNG.
        s.route("^/img/.*\\.(png|jpg)$", r -> new Reply(200, "image/png", PNG));
    }
}
