/*
 * Part of the stand-in back end (see StubServer): the country dial codes that the splash page caches for the login
 * screen, per language (list1 simplified Chinese, list2 English, list3 traditional Chinese): "1".. -> [code, name].
 */
package server;

import static server.Store.map;

import java.util.Arrays;

class SplashHandlers {
    static void register(StubServer s) {
        s.route("/mobile/get-state-code", r -> Reply.ok(map(
                "list1", map("1", Arrays.asList("+86", "中国"), "2", Arrays.asList("+852", "中国香港"), "3", Arrays.asList("+1", "美国")),
                "list2", map("1", Arrays.asList("+86", "China"), "2", Arrays.asList("+852", "Hong Kong"), "3", Arrays.asList("+1", "USA")),
                "list3", map("1", Arrays.asList("+86", "中國"), "2", Arrays.asList("+852", "中國香港"), "3", Arrays.asList("+1", "美國")))));
    }
}
