/*
 * Holds a listener contract for AR session events and a permission helper that always ends in the
 * fragment's onRequestPermissionsResult, whatever the API level.
 */
package unnamed;

import android.app.Fragment;
import android.os.Build;
import android.os.Process;

/** Unity's AR events as the newer AR session screen takes them, and a permission request that answers the fragment. */
public class ArEvents {

    public interface ArEventListener {
        void onMessagePhoto(String msg);

        void onEventArLost();

        void onEventArLostUntrack();

        void onEventArFound();

        void onEventArStop();

        void onEventCaptureFailed(String file);
    }

    /** On API 23+ the system asks the user; before that the install-time grants answer at once. */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            // Below API 23 each permission is checked against this process's pid and uid, and the
            // results go straight to the fragment's handler in the same call, so one handler
            // serves both paths.
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = fragment.getActivity().checkPermission(permissions[i], Process.myPid(), Process.myUid());
            }
            fragment.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }
}
