/*
 * Static helpers for an ad layout: turning a downloaded image file into an ImageView, setting how
 * it scales, and converting dp sizes to pixels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** Views for ads. */
public class AdViewUtils {
    /**
     * An ImageView showing the image file at path, or null when the file cannot be decoded.
     */
    public static View createImageView(String path, Context context, ViewGroup parent) {
        // Decodes the whole file at its own size with no sampling; a missing or unreadable file
        // also gives null.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            LogUtil.log("no ad image at " + path);
            return null;
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    /**
     * The view must be an ImageView, such as one from createImageView, or the cast throws
     * ClassCastException.
     */
    public static void applyScaleType(View view, ImageView.ScaleType type) {
        ((ImageView) view).setScaleType(type);
    }

    public static float dpToPx(int dp, Context context) {
        // Example: 16 dp at a display density of 2.0 gives 32.0 px, and the result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
