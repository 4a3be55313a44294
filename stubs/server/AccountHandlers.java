/*
 * Part of the stand-in back end (see StubServer): passport endpoints: SMS codes, register, login (password, SMS,
 * third party), logout, password reset and change, profile read and update, dial codes. The old (/mobile/) and v3
 * (/mobile-v3/) paths share handlers. An SMS code is "sent" by keeping it in Store.smsCodes.
 */
package server;

import static server.Store.map;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class AccountHandlers {
    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        Store st = s.store;
        for (String p : new String[]{"/mobile/", "/mobile-v3/"}) {
            s.route(p + "send-register-sms-code", r -> mobileOk(r) == null ? Reply.error("101001")
                    : byMobile(st, r) != null ? Reply.error("101005") : sendCode(st, r));
            s.route(p + "send-login-sms-code", r -> byMobile(st, r) == null ? Reply.error("101013") : sendCode(st, r));
            s.route(p + "send-find-password-sms-code",
                    r -> byMobile(st, r) == null ? Reply.error("101013") : sendCode(st, r));
            s.route(p + "send-update-mobile-sms-code", r -> mobileOk(r) == null ? Reply.error("101001")
                    : byMobile(st, r) != null ? Reply.error("101005") : sendCode(st, r));
            s.route(p + "mobile-exists", r -> byMobile(st, r) != null ? Reply.error("101005") : Reply.ok(null));
            s.route(p + "username-exists", r -> Store.find(st.users, "username", r.p("username")) != null
                    ? Reply.error("101006") : Reply.ok(null));
            s.route(p + "verify-sms-code", r -> codeOk(st, r) ? Reply.ok(null) : Reply.error("101002"));
            s.route(p + "register", r -> {
                String name = r.p("username");
                if (mobileOk(r) == null) return Reply.error("101001");
                if (!codeOk(st, r)) return Reply.error("101002");
                if (!name.isEmpty() && !name.matches("[A-Za-z0-9]{2,12}")) return Reply.error("101003");
                if (!r.p("password").matches(".{6,12}")) return Reply.error("101004");
                if (name.equalsIgnoreCase("admin")) return Reply.error("101007");
                if (byMobile(st, r) != null) return Reply.error("101005");
                if (!name.isEmpty() && Store.find(st.users, "username", name) != null) return Reply.error("101006");
                Map<String, Object> u = st.addUser(r.p("mobile"), name.isEmpty() ? "u" + r.p("mobile") : name,
                        r.p("password"));
                st.smsCodes.remove(r.p("mobile"));
                return signedIn(st, u);
            });
            s.route(p + "login", r -> {
                Map<String, Object> u = byMobile(st, r);
                if (u == null) u = Store.find(st.users, "username", r.p("username"));
                if (u == null || !u.get("password").equals(r.p("password"))) return Reply.error("101010");
                return signedIn(st, u);
            });
            s.route(p + "sms-login", r -> {
                if (!codeOk(st, r)) return Reply.error("101002");
                Map<String, Object> u = byMobile(st, r);
                if (u == null) u = st.addUser(r.p("mobile"), "u" + r.p("mobile"), "");
                st.smsCodes.remove(r.p("mobile"));
                return signedIn(st, u);
            });
            s.route(p + "reset-password", r -> {
                Map<String, Object> u = byMobile(st, r);
                if (u == null) return Reply.error("101013");
                if (!codeOk(st, r)) return Reply.error("101002");
                if (!r.p("password").matches(".{6,12}")) return Reply.error("101004");
                u.put("password", r.p("password"));
                u.put("isExistPwd", 1);
                st.smsCodes.remove(r.p("mobile"));
                return signedIn(st, u);
            });
            s.route(p + "update-password", r -> {
                Map<String, Object> u = st.userByToken(r.p("token"));
                if (u == null) return Reply.error("100000");
                String old = r.param("oldPassword") != null ? r.p("oldPassword") : r.p("oldPwd");
                String pwd = r.param("password") != null ? r.p("password") : r.p("newPassword");
                if (!u.get("password").equals(old) && !u.get("password").equals("")) return Reply.error("101011");
                if (r.param("rePassword") != null && !r.p("rePassword").equals(pwd)) return Reply.error("101012");
                if (!pwd.matches(".{6,12}")) return Reply.error("101004");
                u.put("password", pwd);
                u.put("isExistPwd", 1);
                return Reply.ok(view(u));
            });
            s.route(p + "loginout", r -> {
                st.tokens.remove(r.p("token"));
                return Reply.ok(null);
            });
            // type "1" WeChat, "2" QQ, "3" Weibo: null result while no account is bound to that openId
            s.route(p + "third-party-login", r -> {
                Map<String, Object> u = Store.find(st.users, "openId" + r.p("type"), r.p("openId"));
                return Reply.ok(u == null ? null : signedIn(st, u).get("result"));
            });
            s.route(p + "third-party-bind", r -> {
                if (!codeOk(st, r)) return Reply.error("101002");
                Map<String, Object> u = byMobile(st, r);
                if (u == null) u = st.addUser(r.p("mobile"), "u" + r.p("mobile"), "");
                u.put("openId" + r.p("type"), r.p("openId"));
                u.put(new String[]{"is_wx_bind", "is_qq_bind", "is_sina_bind"}[Math.max(0, Math.min(2,
                        r.intParam("type", 1) - 1))], "1");
                st.smsCodes.remove(r.p("mobile"));
                return signedIn(st, u);
            });
            s.route(p + "bind-mobile", r -> {
                Map<String, Object> u = st.userByToken(r.p("token"));
                if (u == null) return Reply.error("100000");
                if (!codeOk(st, r)) return Reply.error("101002");
                u.put("mobile", r.p("mobile"));
                st.smsCodes.remove(r.p("mobile"));
                return Reply.ok(view(u));
            });
            s.route(p + "get-profile", r -> {
                Map<String, Object> u = r.param("userId") != null && !r.p("userId").isEmpty()
                        ? st.user(r.p("userId")) : st.userByToken(r.p("token"));
                return u == null ? Reply.error("100000") : Reply.ok(view(u));
            });
            s.route(p + "check-nickname", r -> nickTaken(st, r.p("nickName"), null) ? Reply.error("101006")
                    : Reply.ok(null));
            s.route(p + "update-profile", r -> updateProfile(st, r));
            s.route(p + "get-state-code", r -> Reply.ok(map("list1", dial("+86", "中国", "+852", "中国香港"),
                    "list2", dial("+1", "United States", "+44", "United Kingdom"), "list3", dial("+81", "日本"))));
        }
    }

    /** Changes the fields sent (empty ones are left as they are); an avatar data URI is stored as a file. */
    private static Object updateProfile(Store st, Req r) {
        Map<String, Object> u = st.userByToken(r.p("token"));
        if (u == null) return Reply.error("100000");
        String nick = r.param("nickName") != null ? r.p("nickName") : r.p("nickname");
        if (!nick.isEmpty()) {
            if (nickTaken(st, nick, u)) return Reply.error("101006");
            u.put("nickName", nick);
            u.put("nickname", nick);
        }
        for (String f : new String[]{"gender", "signature", "birthDay"}) {
            if (!r.p(f).isEmpty()) u.put(f, r.p(f));
        }
        if (!r.p("signature").isEmpty()) u.put("sign", r.p("signature"));
        String avatar = r.p("avatar");
        if (!avatar.isEmpty()) {
            if (!avatar.matches("data:image/[a-z]+;base64,.+")) return Reply.error("101014");
            String key = "avatar-" + u.get("id") + "-" + st.newId() + ".png";
            try {
                st.uploads.put(key, java.util.Base64.getMimeDecoder().decode(avatar.substring(avatar.indexOf(',') + 1)));
            } catch (IllegalArgumentException e) {
                return Reply.error("101014");
            }
            u.put("avatar", UploadHandlers.ASSET_URL + key);
            u.put("bigAvatar", UploadHandlers.ASSET_URL + key);
        }
        return Reply.ok(view(u));
    }

    private static boolean nickTaken(Store st, String nick, Map<String, Object> self) {
        Map<String, Object> other = Store.find(st.users, "nickName", nick);
        return other != null && other != self;
    }

    private static Map<String, Object> dial(String... numberName) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < numberName.length; i += 2) {
            m.put(String.valueOf(i / 2 + 1), List.of(numberName[i], numberName[i + 1]));
        }
        return m;
    }

    static String mobileOk(Req r) {
        return r.p("mobile").matches("1\\d{10}") ? r.p("mobile") : null;
    }

    static Map<String, Object> byMobile(Store st, Req r) {
        return r.p("mobile").isEmpty() ? null : Store.find(st.users, "mobile", r.p("mobile"));
    }

    private static Object sendCode(Store st, Req r) {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        st.smsCodes.put(r.p("mobile"), code);
        System.out.println("[server] SMS code " + code + " to " + r.p("mobile"));
        return Reply.ok(null);
    }

    private static boolean codeOk(Store st, Req r) {
        String code = st.smsCodes.get(r.p("mobile"));
        return code != null && code.equals(r.p("code"));
    }

    private static Map<String, Object> signedIn(Store st, Map<String, Object> u) {
        st.login(u);
        return Reply.ok(view(u));
    }

    /** The user as the app reads it (no password). */
    static Map<String, Object> view(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        v.remove("password");
        return v;
    }
}
