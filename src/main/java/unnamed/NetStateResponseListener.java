package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

import cn.garretix.sightplus.MainActivity;

/** Keeps the server's network setting ("on"/"off") in MainActivity.netState. */
public class NetStateResponseListener implements Response.Listener<JSONObject> {
    private final MainActivity activity;

    public NetStateResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject result = response.optJSONObject("result");
        activity.netState = (result != null ? result : response).optString("netState", activity.netState);
    }
}
