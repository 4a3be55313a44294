/*
 * Push registration callback that logs the device's registration id through Stats under the
 * MainActivity tag; the id is neither stored nor sent anywhere else here.
 */
package unnamed;

import com.umeng.message.IUmengRegisterCallback;

import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.util.Stats;

/** Records the push registration id once the push service has registered the device. */
public class PushEnableCallback implements IUmengRegisterCallback {
    private final MainActivity activity;

    public PushEnableCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRegistered(String registrationId) {
        Stats.track("MainActivity", "Push registered: " + registrationId);
    }
}
