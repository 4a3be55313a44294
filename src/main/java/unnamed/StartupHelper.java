/*
 * Creates the icon folder under the capture directory on external storage; mkdirs also makes any
 * missing parent folders.
 */
package unnamed;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/** Start-up: creates the capture folders that the AR pages write photos, videos and icons to. */
public class StartupHelper {
    public static final String CAPTURE_DIR = "/Pictures/SightPlus/";

    public static void init(Activity activity) {
        new File(Environment.getExternalStorageDirectory().getPath() + CAPTURE_DIR + "icon").mkdirs();
    }
}
