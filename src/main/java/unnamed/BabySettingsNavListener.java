/*
 * Navigation-bar listener for the child-mode settings screen; the back button finishes the
 * activity, and no state is saved here.
 */
package unnamed;

import cn.garretix.sightplus.UI.Me.NavFragment;
import cn.garretix.sightplus.UI.Me.SettingsBabyActivity;

/**
 * Back on the child-mode screen closes it.
 */
public class BabySettingsNavListener implements NavFragment.NavListener {
    private final SettingsBabyActivity activity;

    public BabySettingsNavListener(SettingsBabyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackClick(NavFragment fragment) {
        activity.finish();
    }
}
