/*
 * Picasso target that puts a loaded bitmap into the show fragment's thumbnail views, reached
 * through ShowFragment's static accessors. The bitmap is set whenever the reference still holds a
 * view. The thumbnail and its container are made visible only when shouldShow finds the back
 * button visible. Subclasses may override shouldShow and animate; here animate does nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cn.garretix.sightplus.ShowFragment;

/**
 * Puts the last capture's thumbnail on the show page; it shows while the page's controls do.
 */
public class LastPhotoTarget implements Target {
    protected final ShowFragment fragment;

    public LastPhotoTarget(ShowFragment fragment) {
        this.fragment = fragment;
    }

    protected boolean shouldShow() {
        View back = ShowFragment.getBackButton(fragment);
        return back != null && back.getVisibility() == View.VISIBLE;
    }

    protected void animate(View container) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        View view = (View) ShowFragment.getThumbnailRef(fragment).get();
        // A cleared reference drops the bitmap without touching any view.
        if (view == null) {
            return;
        }
        ShowFragment.getThumbnailView(fragment).setImageBitmap(bitmap);
        if (shouldShow()) {
            view.setVisibility(View.VISIBLE);
            ShowFragment.getThumbnailContainer(fragment).setVisibility(View.VISIBLE);
            animate(ShowFragment.getThumbnailContainer(fragment));
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
