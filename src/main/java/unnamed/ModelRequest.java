/*
 * Builds a Volley StringRequest, queues it on the app's VolleyManager and turns the JSON reply
 * into one of two Reply calls. params picks the method: null sends GET, and a map sends POST with
 * the map as form fields. The reply's errorCode decides which model class Gson parses into and
 * which Reply gets the result.
 */
package unnamed;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.net.VolleyManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calletix.kendal.commonframe.base.BaseModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenters' request: form POST (GET without params), reply {"errorCode","result"} parsed into
 * the model type. errorCode "0" goes to success; any other code to failure with the parsed model;
 * a network or parse error to failure with null.
 */
public class ModelRequest {

    public interface Reply {
        void on(BaseModel model);
    }

    /**
     * Pairs of key, value.
     */
    public static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Pairs are read two at a time and an odd trailing key is dropped, so ("a","1","b") gives
        // {a=1}. A repeated key keeps its last value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return map;
    }

    public static void send(String url, Map<String, String> params, Class<? extends BaseModel> type,
                            Reply success, Reply failure) {
        // The same class parses both success and failure replies.
        send(url, params, type, type, success, failure);
    }

    /**
     * A failure (errorCode other than "0") is parsed into failureType.
     */
    public static void send(String url, final Map<String, String> params, final Class<? extends BaseModel> type,
                            final Class<? extends BaseModel> failureType, final Reply success, final Reply failure) {
        int method = params == null ? Request.Method.GET : Request.Method.POST;
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                BaseModel model;
                String errorCode;
                try {
                    // A missing errorCode reads as null and so counts as failure; a numeric 0 is
                    // turned into "0" and counts as success. A body that is not a JSON object
                    // throws here and ends in failure(null).
                    errorCode = new JSONObject(body).optString("errorCode", null);
                    // Parsing sits inside the try so a Gson syntax error also ends in
                    // failure(null) instead of escaping the listener.
                    model = new Gson().fromJson(body, "0".equals(errorCode) ? type : failureType);
                } catch (JSONException | JsonSyntaxException e) {
                    failure.on(null);
                    return;
                }
                if ("0".equals(errorCode)) {
                    success.on(model);
                } else {
                    failure.on(model);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, HTTP errors and a missing connection all reach failure with null,
                // never with a model.
                failure.on(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads this only for a request body; with GET, params is null anyway.
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // The replies are UTF-8 JSON whatever the Content-Type says.
                return Response.success(new String(response.data, java.nio.charset.StandardCharsets.UTF_8),
                        com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Uses the application context, so no Activity is needed to send.
        VolleyManager.getInstance(SightPlusApplication.getApplication()).addToRequestQueue(request);
    }
}
