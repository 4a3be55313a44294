/*
 * Picasso target that saves the loaded frame to iconFile as a JPEG at quality 90, then lets
 * LastPhotoTarget show it.
 */
package unnamed;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.garretix.sightplus.ShowFragment;
import cn.garretix.sightplus.util.ArLog;

/**
 * Keeps a frame of the last video as its icon (iconPathNoExt + ".jpg"), then shows it.
 */
public class VideoIconTarget extends LastPhotoTarget {
    private final String iconPathNoExt;
    private final File iconFile;

    public VideoIconTarget(ShowFragment fragment, String iconPathNoExt, File iconFile) {
        super(fragment);
        this.iconPathNoExt = iconPathNoExt;
        this.iconFile = iconFile;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Creates any missing parent folders so the stream can open; a false result, as when the
        // folders already exist, is not checked.
        iconFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(iconFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write is only logged, and the frame is still shown below.
            ArLog.e("VideoIconTarget", "can not write icon " + iconPathNoExt + ": " + e);
        }
        // Runs after the try block, so the frame is shown whether or not the file was written.
        super.onBitmapLoaded(bitmap, from);
    }
}
