/*
 * Reads the server's network setting from a JSON reply and stores it in MainActivity.netState.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.general.utils.ParserJson;
import cn.garretix.sightplus.model.NetState;

/** Keeps the server's network setting ("on"/"off") in MainActivity.netState. */
public class NetStateResponseListener implements Response.Listener<JSONObject> {
    private final MainActivity activity;

    public NetStateResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The JSONObject is turned back into text because ParserJson parses from a string.
        NetState state = ParserJson.parserNetState(response.toString());
        // Each level is checked, so a reply missing result or netState leaves the previous value
        // in place.
        if (state != null && state.result != null && state.result.netState != null) {
            activity.netState = state.result.netState;
        }
    }
}
