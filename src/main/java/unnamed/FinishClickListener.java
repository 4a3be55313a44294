/*
 * Finishes the activity it was built with on any click of the view it is set on.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Closes the screen.
 */
public class FinishClickListener implements View.OnClickListener {
    private final Activity activity;

    public FinishClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
