/*
 * Two static helpers for the ad views: dpToPx scales a size by the screen density, and toDrawable
 * wraps a bitmap.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** dp conversion and bitmap drawables for the ad views. */
public class DisplayUtil {

    public static float dpToPx(float dp, Context context) {
        // Example: 8 dp at density 2.0 gives 16.0 px. The result is a float and is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static Drawable toDrawable(Bitmap bitmap, Resources resources) {
        // A null bitmap gives a null drawable rather than an empty one.
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }
}
