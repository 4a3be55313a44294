/*
 * Volley request that decodes the response body with Gson into the Type given at construction and
 * passes the object to one success listener. Failures go through the base Request to the error
 * listener. parseNetworkResponse runs on a Volley worker thread, and deliverResponse then hands
 * the result to mListener on the delivery thread.
 */
package cn.garretix.sightplus.general.net;

import cn.garretix.sightplus.general.utils.ArLog;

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

    private final Gson mGson;
    /**
     * A Type rather than a Class, so generic targets such as a list of objects can be decoded.
     */
    private final Type mClazz;
    private final Response.Listener<T> mListener;
    private Map<String, String> mHeaders;
    private Map<String, String> mParams;
    private static final String TAG = "Volley";

    public GsonRequest(int method, String mUrl, Type mClazz,
                       Response.Listener<T> mListener, Response.ErrorListener mErrorListener) {
        super(method, mUrl, mErrorListener);
        this.mClazz = mClazz;
        this.mListener = mListener;
        mGson = new Gson();
    }

    /**
     * Lets a caller supply a configured Gson, for example one with custom adapters or a date
     * format.
     */
    public GsonRequest(int method, String mUrl, Type mClazz,
                       Response.Listener<T> mListener, Response.ErrorListener mErrorListener, Gson mGson) {
        super(method, mUrl, mErrorListener);
        this.mClazz = mClazz;
        this.mListener = mListener;
        this.mGson = mGson;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // JSON is UTF-8 unless Content-Type names another charset (as Volley's JsonRequest reads it).
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            ArLog.d(TAG, " json: " + json);
            // An empty body makes Gson return null, which is delivered as a success; the cache
            // entry comes from the response headers.
            return Response.success(
                    mGson.fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Either ParseError sends the failure to the error listener instead of mListener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

}
