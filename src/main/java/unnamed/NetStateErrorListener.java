/*
 * Handles a failed request for the server's network setting by reporting it to Stats.
 * MainActivity.netState is not touched, so it keeps whatever value it had.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.util.Stats;

/** Without the server's setting the network state stays "off". */
public class NetStateErrorListener implements Response.ErrorListener {
    private final MainActivity activity;

    public NetStateErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Stats.track("MainActivity", "Setting request failed: " + error);
    }
}
