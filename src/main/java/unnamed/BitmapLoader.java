/*
 * Resolves a drawable by name in the host view's package and decodes it to a bitmap.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

/**
 * Loads the ad SDK's images by name from the app's drawables ("appx_bg.9" is the nine-patch
 * drawable appx_bg). Returns null when there is no such image; callers fall back to plain colours.
 */
public class BitmapLoader {
    public static Bitmap loadBitmap(String name, View view, Resources resources) {
        // A null name short-circuits to null before any lookup.
        if (name == null) {
            return null;
        }
        if (name.endsWith(".9")) {
            name = name.substring(0, name.length() - 2);
        }
        // getIdentifier returns 0 when no such drawable exists, and that becomes null here.
        int id = resources.getIdentifier(name, "drawable", view.getContext().getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(resources, id);
    }
}
