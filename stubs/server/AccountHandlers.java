/*
 * Part of the stand-in back end (see StubServer): the passport endpoints of the account screens: SMS codes,
 * sign-up, login (password, SMS, WeChat/QQ/Weibo with phone binding), password reset, profile read and update,
 * mobile binding. Users live in Store.users by mobile; the SMS code last sent to a mobile is in Store.smsCodes.
 */
package server;

import static server.Store.map;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class AccountHandlers {
    private static final Random random = new Random();

    static void register(StubServer s) {
        Store st = s.store;
        for (String kind : new String[]{"register", "login", "bind", "find-password", "update-mobile"}) {
            StubServer.Handler send = r -> {
                String mobile = r.p("mobile");
                if (!mobile.matches("\\d{5,13}")) return Reply.error("101001");
                if (kind.equals("register") && st.users.containsKey(mobile)) return Reply.error("101005");
                if (kind.equals("find-password") && !st.users.containsKey(mobile)) return Reply.error("101013");
                st.smsCodes.put(mobile, String.format("%04d", random.nextInt(10000)));
                return Reply.ok(null);
            };
            s.route("/mobile/send-" + kind + "-sms-code", send);
            s.route("/mobile-v3/send-" + kind + "-sms-code", send);
        }
        s.route("/mobile/mobile-exists", r -> st.users.containsKey(r.p("mobile")) ? Reply.error("101005") : Reply.ok(null));
        StubServer.Handler usernameExists = r -> findBy(st, "username", r.p("username")) != null ? Reply.error("101006") : Reply.ok(null);
        s.route("/mobile/username-exists", usernameExists);
        s.route("/mobile-v3/username-exists", usernameExists);
        s.route("/mobile/nickname-exists", r -> findBy(st, "nickname", r.p("nickName")) != null ? Reply.error("101006") : Reply.ok(null));
        StubServer.Handler register = r -> {
            String mobile = r.p("mobile");
            if (!codeMatches(st, r)) return Reply.error("101002");
            if (st.users.containsKey(mobile)) return Reply.error("101005");
            if (!r.p("username").isEmpty() && findBy(st, "username", r.p("username")) != null) return Reply.error("101006");
            if (r.p("password").length() < 6) return Reply.error("101004");
            Map<String, Object> user = newUser(st, mobile, r.p("password"));
            if (!r.p("username").isEmpty()) user.put("username", r.p("username"));
            return Reply.ok(view(user));
        };
        s.route("/mobile/register", register);
        s.route("/mobile-v3/register", register);
        s.route("/mobile/login", r -> {
            Map<String, Object> user = st.users.get(r.p("mobile"));
            if (user == null || r.p("password").isEmpty() || !r.p("password").equals(user.get("password"))) {
                return Reply.error("101010");
            }
            return Reply.ok(view(user));
        });
        s.route("/mobile/sms-login", r -> {
            if (!codeMatches(st, r)) return Reply.error("101002");
            Map<String, Object> user = st.users.get(r.p("mobile"));
            return Reply.ok(view(user != null ? user : newUser(st, r.p("mobile"), "")));
        });
        s.route("/mobile/reset-password", r -> {
            if (!codeMatches(st, r)) return Reply.error("101002");
            Map<String, Object> user = st.users.get(r.p("mobile"));
            if (user == null) return Reply.error("101013");
            if (r.p("password").length() < 6) return Reply.error("101004");
            user.put("password", r.p("password"));
            user.put("pwdStatus", "0");
            user.put("isExistPwd", 1);
            return Reply.ok(view(user));
        });
        s.route("/mobile/third-party-login", r -> {
            String mobile = st.bindings.get(r.p("type") + ":" + r.p("openId"));
            return Reply.ok(mobile == null ? null : view(st.users.get(mobile)));
        });
        s.route("/mobile/third-party-bind", r -> {
            if (!codeMatches(st, r)) return Reply.error("101002");
            Map<String, Object> user = st.users.get(r.p("mobile"));
            if (user == null) user = newUser(st, r.p("mobile"), "");
            st.bindings.put(r.p("type") + ":" + r.p("openId"), r.p("mobile"));
            String flag = r.p("type").equals("1") ? "is_wx_bind" : r.p("type").equals("2") ? "is_qq_bind" : "is_sina_bind";
            user.put(flag, "1");
            return Reply.ok(view(user));
        });
        s.route("/mobile/loginout", r -> {
            Map<String, Object> user = byToken(st, r.p("token"));
            if (user == null) return Reply.error("100000");
            user.put("token", "token-" + user.get("id") + "-" + random.nextInt(1000000));
            return Reply.ok(null);
        });
        // another user's profile by userId (without the token), else the caller's own
        s.route("/mobile/get-profile", r -> {
            if (!r.p("userId").isEmpty()) {
                Map<String, Object> other = st.user(r.p("userId"));
                if (other == null) return Reply.error("101106");
                Map<String, Object> v = view(other);
                v.putAll(Store.author(other));
                v.remove("token");
                return Reply.ok(v);
            }
            Map<String, Object> user = byToken(st, r.p("token"));
            return user == null ? Reply.error("100000") : Reply.ok(view(user));
        });
        s.route("/mobile/update-profile", r -> {
            Map<String, Object> user = byToken(st, r.p("token"));
            if (user == null) return Reply.error("100000");
            String[][] fields = {{"nickName", "nickname"}, {"gender", "gender"}, {"signature", "signature"},
                    {"birthDay", "birthDay"}};
            for (String[] f : fields) {
                if (r.param(f[0]) != null) user.put(f[1], r.p(f[0]));
            }
            if (r.param("avatar") != null) {
                String avatar = r.p("avatar");
                int comma = avatar.indexOf(',');
                if (!avatar.startsWith("data:image/") || comma < 0) return Reply.error("101014");
                byte[] image = Base64.getMimeDecoder().decode(avatar.substring(comma + 1));
                String name = "/avatar/" + user.get("id") + "-" + st.newId() + ".jpg";
                st.files.put(name, image);
                user.put("avatar", "http://files.app-host.example" + name);
            }
            return Reply.ok(view(user));
        });
        s.route("^/avatar/.*$", r -> {
            byte[] image = st.files.get(r.path);
            return image == null ? Reply.status(404, "no image") : new Reply(200, "image/jpeg", image);
        });
        s.route("/mobile/bind-mobile", r -> {
            Map<String, Object> user = byToken(st, r.p("token"));
            if (user == null) return Reply.error("100000");
            if (!codeMatches(st, r)) return Reply.error("101002");
            if (st.users.containsKey(r.p("mobile"))) return Reply.error("101005");
            st.users.remove(user.get("mobile"));
            user.put("mobile", r.p("mobile"));
            st.users.put(r.p("mobile"), user);
            return Reply.ok(null);
        });
    }

    /** The code last sent to the request's mobile, used up when it matches. */
    private static boolean codeMatches(Store st, Req r) {
        String code = st.smsCodes.get(r.p("mobile"));
        if (code == null || !code.equals(r.p("code"))) return false;
        st.smsCodes.remove(r.p("mobile"));
        return true;
    }

    /** A new account; without a password its pwdStatus is "1" (the app's settings dot asks for one). */
    static Map<String, Object> newUser(Store st, String mobile, String password) {
        String id = st.newId();
        Map<String, Object> user = map("id", id, "username", "", "token", "token-" + id + "-" + random.nextInt(1000000),
                "avatar", "", "nickname", "", "mobile", mobile, "gender", "1", "signature", "", "birthDay", "",
                "pwdStatus", password.isEmpty() ? "1" : "0", "unreadCount", "0", "is_wx_bind", "0", "is_qq_bind", "0",
                "is_sina_bind", "0", "isExistPwd", password.isEmpty() ? 0 : 1, "password", password);
        st.users.put(mobile, user);
        return user;
    }

    static Map<String, Object> byToken(Store st, String token) {
        return token.isEmpty() ? null : findBy(st, "token", token);
    }

    static Map<String, Object> findBy(Store st, String field, String value) {
        for (Map<String, Object> user : st.users.values()) {
            if (value.equals(user.get(field))) return user;
        }
        return null;
    }

    /** The user as the app reads it: every field but the password. */
    static Map<String, Object> view(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.remove("password");
        return copy;
    }
}
