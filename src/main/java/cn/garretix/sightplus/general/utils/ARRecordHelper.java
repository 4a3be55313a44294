/*
 * Static helpers around capture: start and stop only forward to UnityReceiver, while the file side
 * shows the newest item, tells the media scanner about new or deleted files and checks storage.
 */
package cn.garretix.sightplus.general.utils;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.bumptech.glide.Glide;

import java.io.File;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.unity.UnityReceiver;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Recording of the AR screen: Unity captures it (start/stop), the clip lands in the gallery
 * folder, and the record bar shows the newest saved item as its gallery icon.
 */
public class ARRecordHelper {

    /** A video shows its first frame, a photo itself. */
    public static void showGalleryIcon(Activity activity, String path, CircleImageView icon) {
        // asBitmap decodes one still image, and dontAnimate sets it straight in with no fade.
        Glide.with(activity).load(Uri.fromFile(new File(path))).asBitmap().dontAnimate().into(icon);
    }

    /** Lets the system gallery see the file (or drop it once deleted). */
    public static void updateAlbum(String path) {
        // The application context holds no activity; null MIME types and callback let the scanner
        // infer the type and report nothing back.
        MediaScannerConnection.scanFile(SightPlusApplication.getContext(), new String[]{path}, null, null);
    }

    /** Clips are saved to external storage, so recording needs it mounted and writable. */
    public static boolean canRecord(Activity activity) {
        // Only MEDIA_MOUNTED counts, so read-only or missing external storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void startRecord() {
        UnityReceiver.startCapture();
    }

    public static void stopRecord() {
        UnityReceiver.stopCapture();
    }

    public static void removeFile(String path) {
        // The album is rescanned only after a successful delete; a null path or failed delete does
        // nothing.
        if (path != null && new File(path).delete()) {
            updateAlbum(path);
        }
    }
}
