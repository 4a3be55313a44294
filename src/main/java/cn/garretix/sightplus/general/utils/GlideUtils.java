/*
 * Two loaders: a plain one for list images and a round one that crops the bitmap in a custom
 * target.
 */
package cn.garretix.sightplus.general.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;

/**
 * Image loading through Glide, with a placeholder shown until (and unless) the image arrives.
 */
public class GlideUtils {

    public static void setListImage(Context context, String url, ImageView view, int placeholder) {
        // The placeholder serves both while loading and on failure, so a broken URL looks the same
        // as a slow one.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    /**
     * Loads a round image (avatars). key, when given, names the image's version, so a changed
     * avatar under the same URL is fetched again.
     */
    public static void setCircleTargetImage(final Context context, String url, String key, final ImageView view, int placeholder) {
        // A null or empty URL shows the placeholder at once without starting a request.
        if (url == null || url.length() == 0) {
            view.setImageResource(placeholder);
            return;
        }
        com.bumptech.glide.BitmapRequestBuilder<String, Bitmap> request =
                Glide.with(context).load(url).asBitmap().placeholder(placeholder).error(placeholder);
        if (key != null && key.length() > 0) {
            // Glide caches by URL plus signature, so a new key misses the cache and fetches again,
            // while an unchanged key keeps using the cached copy.
            request = request.signature(new StringSignature(key));
        }
        request.into(new BitmapImageViewTarget(view) {
            @Override
            protected void setResource(Bitmap resource) {
                // The bitmap is wrapped in a circular drawable instead of being set directly, so
                // the view shows it cropped round.
                RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                round.setCircular(true);
                view.setImageDrawable(round);
            }
        });
    }
}
