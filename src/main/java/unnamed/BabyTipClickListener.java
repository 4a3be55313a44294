/*
 * Click handler that sets the main activity's eye-rest tip image to GONE, so it also stops taking
 * layout space.
 */
package unnamed;

import android.view.View;

import cn.garretix.sightplus.MainActivity;

/** A tap on the eye-rest tip hides it. */
public class BabyTipClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public BabyTipClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.ivBabyTip.setVisibility(View.GONE);
    }
}
