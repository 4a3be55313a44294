package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/** Display helpers of the ad views. */
public class DisplayUtil {
    public static float dpToPx(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Null for a null bitmap. */
    public static Drawable toDrawable(Bitmap bitmap, Resources resources) {
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }
}
