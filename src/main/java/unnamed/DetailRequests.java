/*
 * Small helpers the detail presenters use to build parameter maps and call ModelRequest against
 * HOST. get puts the params in the URL query and sends no map, while post passes the map itself.
 */
package unnamed;

import android.net.Uri;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the detail presenters through ModelRequest: GET with the params in the query, or
 * POST as a form, on HOST.
 */
class DetailRequests {
    static final String HOST = "https://mobile-app.example";

    /** A map of the given key, value pairs; a null value is sent as "". */
    static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // keyValues must alternate key and value. params("a", null) maps a to "", and a
            // repeated key replaces its earlier value.
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return params;
    }

    static void get(String path, Map<String, String> params, Class<? extends BaseModel> type,
                    ModelRequest.Reply success, ModelRequest.Reply failure) {
        // appendQueryParameter encodes each key and value, so spaces and ampersands survive in the
        // query.
        Uri.Builder uri = Uri.parse(HOST + path).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            uri.appendQueryParameter(e.getKey(), e.getValue());
        }
        // The params are passed as null because they already travel in the URL.
        ModelRequest.send(uri.build().toString(), null, type, success, failure);
    }

    static void post(String path, Map<String, String> params, Class<? extends BaseModel> type,
                     ModelRequest.Reply success, ModelRequest.Reply failure) {
        ModelRequest.send(HOST + path, params, type, success, failure);
    }

    /** A comment answered with an error code still goes to the screen's "sent" answer, which toasts the code. */
    static ModelRequest.Reply sentOrFailed(final ModelRequest.Reply sent, final ModelRequest.Reply failed) {
        return new ModelRequest.Reply() {
            @Override
            public void on(BaseModel model) {
                (model == null ? failed : sent).on(model);
            }
        };
    }
}
