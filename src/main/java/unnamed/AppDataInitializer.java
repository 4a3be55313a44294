/*
 * Files are appended in order of modification time, so the gallery list stays chronological.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import cn.garretix.sightplus.SightPlusApplication;

/** Loads earlier captures (photos and videos in the capture folder, oldest first) into the gallery list. */
public class AppDataInitializer {
    public static void init(Context context) {
        File[] files = new File(Environment.getExternalStorageDirectory().getPath() + StartupHelper.CAPTURE_DIR).listFiles();
        // listFiles gives null when the folder is missing or is not a directory, and then nothing
        // is added.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Long.compare avoids the overflow that subtracting timestamps could cause; files
                // with equal times keep their listed order, because sorting objects with
                // Arrays.sort is stable.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // The application object must be a SightPlusApplication, or the cast throws.
        java.util.ArrayList<String> gallery = ((SightPlusApplication) context.getApplicationContext()).getGalleryList();
        for (File file : files) {
            String path = file.getPath();
            // The suffix match is case-sensitive, so .JPG is skipped; the contains check keeps
            // repeated calls from adding the same path twice.
            if ((path.endsWith(".jpg") || path.endsWith(".mp4")) && !gallery.contains(path)) {
                gallery.add(path);
            }
        }
    }
}
