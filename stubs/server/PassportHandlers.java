/*
 * Part of the stand-in back end (see StubServer): passport endpoints beside AccountHandlers: SMS code check,
 * password change, logout, nickname check, another user's profile by id, and the dial codes of the sign-in screens.
 */
package server;

import static server.Store.map;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PassportHandlers {
    static void register(StubServer s) {
        Store st = s.store;
        s.route("/mobile/verify-sms-code", r -> r.p("code").equals(st.smsCodes.get(r.p("mobile")))
                ? Reply.ok(null) : Reply.error("101002"));
        s.route("/mobile/update-password", r -> {
            Map<String, Object> u = st.userByToken(r.p("token"));
            if (u == null) return Reply.error("100000");
            String old = r.param("oldPassword") != null ? r.p("oldPassword") : r.p("oldPwd");
            String pwd = r.param("password") != null ? r.p("password") : r.p("newPassword");
            if (!"".equals(u.get("password")) && !old.equals(u.get("password"))) return Reply.error("101011");
            if (r.param("rePassword") != null && !r.p("rePassword").equals(pwd)) return Reply.error("101012");
            if (pwd.length() < 6) return Reply.error("101004");
            u.put("password", pwd);
            u.put("pwdStatus", "0");
            u.put("isExistPwd", 1);
            return Reply.ok(AccountHandlers.view(u));
        });
        s.route("/mobile/loginout", r -> Reply.ok(null));
        s.route("/mobile/check-nickname", r -> AccountHandlers.findBy(st, "nickname", r.p("nickName")) != null
                ? Reply.error("101006") : Reply.ok(null));
        s.route("/mobile/get-user-profile", r -> {
            Map<String, Object> u = st.user(r.p("userId"));
            if (u == null) return Reply.error("101106");
            Map<String, Object> v = AccountHandlers.view(u);
            v.putAll(Store.author(u));
            v.remove("token");
            return Reply.ok(v);
        });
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
