/*
 * Gives the list screens two pieces. post sends a form POST through VolleyManager and reports the
 * Gson-parsed model or a failure. getCacheFile and saveCache write a Serializable model to a file
 * in the app's cache directory named by a key. post does not cache anything itself; a caller that
 * wants the reply kept passes it to saveCache.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.general.utils.CacheProviders;
import cn.garretix.sightplus.net.VolleyManager;

/**
 * Request helper of the content lists: posts the form, parses the reply into the model type and
 * keeps a good reply in a cache file named after its cache key (the list's address and page),
 * which the screens read back when offline.
 */
public class NetRequestHelper {

    public interface Callback<T> {
        void onSuccess(T model);

        void onFailure();
    }

    public static File getCacheFile(Context context, String key) {
        try {
            // Encoding turns an address with slashes and symbols into one flat file name, e.g.
            // "a/b?p=1" becomes "a%2Fb%3Fp%3D1". The same key always maps to the same file.
            return new File(context.getCacheDir(), URLEncoder.encode(key, "UTF-8"));
        } catch (IOException e) {
            // UTF-8 is always supported, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    public static void saveCache(String key, Serializable model) {
        try {
            CacheProviders.serialization(getCacheFile(SightPlusApplication.getContext(), key), model);
        } catch (IOException e) {
            // A failed write is only printed; callers get no signal of it.
            e.printStackTrace();
        }
    }

    public static <T> void post(String url, HashMap<String, String> params, Type type, final Callback<T> callback) {
        VolleyManager.getInstance(SightPlusApplication.getContext()).GsonRequestWrapperWithTagNetError(
                Request.Method.POST, type, url, new Response.Listener<T>() {
                    @Override
                    public void onResponse(T model) {
                        // A reply that parsed to null is reported as a failure, so onSuccess
                        // always gets a model.
                        if (model == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(model);
                        }
                    }
                }, params, url, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onFailure();
                    }
                });
    }
}
