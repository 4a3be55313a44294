/*
 * Part of the stand-in back end (see StubServer): a reply with status, headers and body, and the JSON envelopes the
 * app reads: {"errorCode","result"} (FJRequestHandler, BaseModel) and {"errorCode","m"} (ReturnResponse).
 */
package server;

import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
    public int status;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.body = body;
        headers.put("Content-Type", contentType);
    }

    public static Reply json(Object value) {
        String s = value instanceof String ? (String) value : new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(value);
        return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Reply status(int status) {
        this.status = status;
        return this;
    }

    /** {"errorCode":"0","result":result} */
    public static Map<String, Object> ok(Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorCode", "0");
        m.put("errorMessage", "");
        m.put("result", result);
        return m;
    }

    /** {"errorCode":code,"result":null}: an error the app looks up by its code. */
    public static Map<String, Object> error(String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorCode", code);
        m.put("errorMessage", "error " + code);
        m.put("result", null);
        return m;
    }

    /** One page (1-based) of a list: {items, currentPage, totalPage, count, size}. */
    public static Map<String, Object> page(java.util.List<?> list, int page, int size) {
        int from = Math.min(list.size(), Math.max(0, (page - 1) * size));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("items", new java.util.ArrayList<>(list.subList(from, Math.min(list.size(), from + size))));
        m.put("currentPage", page);
        m.put("totalPage", Math.max(1, (list.size() + size - 1) / size));
        m.put("count", list.size());
        m.put("size", size);
        return m;
    }

    /** {"errorCode":"0","m":m} (ReturnResponse) */
    public static Map<String, Object> m(Object m) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("errorCode", "0");
        r.put("m", m);
        return r;
    }
}
