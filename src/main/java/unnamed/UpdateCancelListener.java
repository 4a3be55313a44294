/*
 * Dialog button handler that only tells the UpdateChecker the user declined for now.
 */
package unnamed;

import android.content.DialogInterface;

import cn.garretix.sightplus.MainActivity;
import cn.garretix.sightplus.util.UpdateChecker;

/** "Cancel": the update is not offered again for a week. */
public class UpdateCancelListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final UpdateChecker checker;

    public UpdateCancelListener(MainActivity activity, UpdateChecker checker) {
        this.activity = activity;
        this.checker = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // What notNow records, and how long the update stays hidden, is decided inside
        // UpdateChecker.
        checker.notNow();
    }
}
