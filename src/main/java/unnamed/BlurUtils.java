package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import cn.garretix.sightplus.SightPlusApplication;

/**
 * A blurred copy of an image (a page header's background): scaled down, then box-blurred.
 */
public class BlurUtils {

    /** Blurs bitmap with the given radius after scaling it down by scale; null when there is none. */
    public static Bitmap blur(Bitmap bitmap, int radius, int scale) {
        if (bitmap == null || bitmap.getWidth() < scale || bitmap.getHeight() < scale) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale, true);
        int w = small.getWidth(), h = small.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        int xx = x + dx, yy = y + dy;
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                            continue;
                        }
                        int p = in[yy * w + xx];
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Downloads the image of url (kept in the image cache) and blurs it; null on failure. Off the main thread. */
    public static Bitmap loadBlurred(String url, int radius) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                data.write(buf, 0, n);
            }
            ImageCacheUtils.put(SightPlusApplication.getContext(), url, data.toByteArray());
            return blur(BitmapFactory.decodeByteArray(data.toByteArray(), 0, data.size()), radius, 2);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap blur(String url, int radius) {
        return loadBlurred(url, radius);
    }
}
