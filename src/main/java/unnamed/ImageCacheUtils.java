/*
 * Maps an image address to a cache-directory file named after the address's hash. put writes
 * downloaded bytes there, and getCachedBitmap decodes them back.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloaded images kept in the app's cache folder, one file per address.
 */
public class ImageCacheUtils {
    static File file(Context context, String url) {
        // Integer.toHexString prints the hash unsigned, so no minus sign appears; a hash of 255
        // gives "img-ff".
        return new File(context.getCacheDir(), "img-" + Integer.toHexString(url.hashCode()));
    }

    /** The image of url from the cache, or null when it was never downloaded. */
    public static Bitmap getCachedBitmap(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        File file = file(context, url);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    static void put(Context context, String url, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file(context, url))) {
            out.write(data);
        } catch (IOException e) {
            // A failed write is only printed, not passed to the caller.
            e.printStackTrace();
        }
    }
}
