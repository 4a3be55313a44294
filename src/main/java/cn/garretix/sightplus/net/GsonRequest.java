/*
 * A Volley request that decodes the response body with Gson into the type given at construction
 * and delivers the object to a single listener. The body is read with the charset from the
 * response headers, falling back to UTF-8, and cache metadata comes from the same headers. Charset
 * and JSON syntax problems become a ParseError, so they reach the error listener instead of the
 * success listener.
 */
package cn.garretix.sightplus.net;

import cn.garretix.sightplus.util.ArLog;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    private static final String TAG = "Volley";
    private final Gson mGson;
    /**
     * A java.lang.reflect.Type rather than a Class, so generic targets such as a parameterized
     * list type can be passed.
     */
    private final Type mClazz;
    private final Response.Listener<T> mListener;
    private Map<String, String> mParams;
    private Map<String, String> mHeaders;

    public GsonRequest(int method, String url, Type clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
        mGson = new Gson();
    }

    /**
     * Lets callers supply a Gson with their own configuration; the other constructor creates a
     * default Gson.
     */
    public GsonRequest(int method, String url, Type clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Gson gson) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
        mGson = gson;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> ret;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            ArLog.d(TAG, " json: " + json);
            // fromJson returns null for an empty body, which is then delivered as a successful
            // null result.
            ret = Response.success(
                    mGson.<T>fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            ret = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            ret = Response.error(new ParseError(e));
        }
        return ret;
    }
}
