/*
 * Part of the stand-in back end (see StubServer): upload tokens (storageApi) and the Qiniu form upload they are
 * used with. Tokens are "ak:sign:base64(policy)" as the Qiniu SDK parses them; an upload with a token this server did
 * not issue is refused; uploaded files are kept and served back under the token's assetUrl.
 */
package server;

import static server.Store.map;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

class UploadHandlers {
    static final String ASSET_URL = "http://files.app-host.example/";

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/storageApi/getUploadTokenByType", r -> {
            String key = r.p("type") + "-" + st.newId();
            String policy = "{\"scope\":\"assets\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            String token = "stub-ak:" + key + ":" + Base64.getUrlEncoder()
                    .encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            st.uploadTokens.add(token);
            return Reply.m(map("key", key, "assetUrl", ASSET_URL, "token", token));
        });
        // Qiniu form upload: multipart POST of token, key, file to the upload host's root
        s.route("/", r -> {
            if (!"POST".equals(r.method)) return Reply.status(404, "not found: /");
            String reqId = "stub" + st.newId();
            if (!st.uploadTokens.contains(r.p("token")) || !r.files.containsKey("file")) {
                return Reply.json("{\"error\":\"bad token or no file\"}").header("X-Reqid", reqId).status(401);
            }
            st.uploads.put(r.p("key"), r.files.get("file"));
            // The hash sent back is the file length in hex, not a digest of the content as Qiniu
            // returns it, so two different files of the same size get the same hash.
            return Reply.json(map("key", r.p("key"), "hash", Integer.toHexString(r.files.get("file").length)))
                    .header("X-Reqid", reqId);
        });
        s.route("^/[^/]+\\.(jpg|mp4|png)$", r -> {
            byte[] data = st.uploads.get(r.path.substring(1));
            return data == null ? Reply.status(404, "no file " + r.path) : new Reply(200, "application/octet-stream", data);
        });
    }
}
