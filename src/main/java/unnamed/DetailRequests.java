package unnamed;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calletix.kendal.commonframe.base.BaseModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.net.GsonRequest;
import cn.garretix.sightplus.general.net.VolleyManager;

/**
 * Requests of the detail presenters: GET with the params in the query or POST as a form; any
 * parsed reply goes to the success side, a network error or an empty reply to failure(null).
 */
class DetailRequests {
    static final String HOST = "https://mobile-app.example";

    interface Result {
        void on(BaseModel model);
    }

    /** A map of the given key, value pairs; a null value is sent as "". */
    static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return params;
    }

    static void get(String path, Map<String, String> params, Type type, Result success, Result failure) {
        Uri.Builder uri = Uri.parse(url(path)).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            uri.appendQueryParameter(e.getKey(), e.getValue());
        }
        send(Request.Method.GET, uri.build().toString(), null, type, success, failure);
    }

    static void post(String path, Map<String, String> params, Type type, Result success, Result failure) {
        send(Request.Method.POST, url(path), params, type, success, failure);
    }

    /** A path on HOST, or a whole address. */
    private static String url(String path) {
        return path.startsWith("http") ? path : HOST + path;
    }

    private static void send(int method, String url, final Map<String, String> params, Type type,
                             final Result success, final Result failure) {
        VolleyManager.getInstance(SightPlusApplication.getContext()).addToRequestQueue(
                new GsonRequest<BaseModel>(method, url, type, new Response.Listener<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel model) {
                        if (model == null) {
                            failure.on(null);
                        } else {
                            success.on(model);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failure.on(null);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                });
    }
}
