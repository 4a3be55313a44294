/*
 * Downloads a bitmap or takes one in, shrinks it, and applies a box blur pixel by pixel in Java;
 * the URL form feeds the bitmap form with a fixed scale of 2.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Blurred copies of images for the home pages' header background. The URL forms download, so
 * they run on a worker thread; they answer null when the image cannot be had.
 */
public class BlurUtils {

    public static Bitmap blur(String url, int radius) {
        if (url == null || url.length() == 0) {
            return null;
        }
        // try-with-resources closes the stream on every path; network, decode and blur failures
        // are printed and return null.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : blur(bitmap, radius, 2);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales the bitmap down by scale, then box-blurs it with the given radius.
     */
    public static Bitmap blur(Bitmap source, int radius, int scale) {
        // The result keeps the reduced size, at least 1×1; a 100×60 source with scale 2 comes back
        // as 50×30. scale must be non-zero.
        int w = Math.max(1, source.getWidth() / scale), h = Math.max(1, source.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Each pixel averages a (2·radius+1)² window, which is 25 samples at radius 2.
                // radius must be 0 or more, because a negative one leaves n at 0 and the division
                // throws.
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        // Coordinates are clamped, so edge pixels are repeated instead of
                        // darkening the border.
                        int sx = Math.min(w - 1, Math.max(0, x + dx)), sy = Math.min(h - 1, Math.max(0, y + dy));
                        int c = in[sy * w + sx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }
}
