/*
 * Part of the stand-in back end (see StubServer): the dial codes of the sign-in screens (SplashPresenter), by area:
 * {"1": [number, name], ...}.
 */
package server;

import static server.Store.map;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PassportHandlers {
    static void register(StubServer s) {
        s.route("/mobile/get-state-code", r -> Reply.ok(map("list1", dial("+86", "中国", "+852", "中国香港"),
                "list2", dial("+1", "United States", "+44", "United Kingdom"), "list3", dial("+81", "日本"))));
    }

    private static Map<String, Object> dial(String... numberName) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < numberName.length; i += 2) {
            m.put(String.valueOf(i / 2 + 1), List.of(numberName[i], numberName[i + 1]));
        }
        return m;
    }
}
