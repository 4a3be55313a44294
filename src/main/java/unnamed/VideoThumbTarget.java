/*
 * Picasso target for a gallery page that shows a video. On load it writes the frame to iconFile as
 * a JPEG, puts the frame in the page image and sets the play badge. On failure it only logs, and
 * the page keeps whatever it showed before.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.ScreenSlidePageFragment;
import cn.garretix.sightplus.util.ArLog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Receives a frame decoded from a gallery video: caches it as the video's JPEG icon and shows it
 * with the play badge.
 */
public class VideoThumbTarget implements Target {
    private final ScreenSlidePageFragment fragment;
    private final String iconPath;
    private final File iconFile;

    public VideoThumbTarget(ScreenSlidePageFragment fragment, String iconPath, File iconFile) {
        this.fragment = fragment;
        this.iconPath = iconPath;
        this.iconFile = iconFile;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        iconFile.getParentFile().mkdirs();
        // Quality is 90 of 100. The try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(iconFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write is only logged, and the frame is still shown below.
            ArLog.e("GalleryActivity", "icon not saved: " + iconPath + ".jpg " + e);
        }
        // The page views are reached through ScreenSlidePageFragment's static accessors.
        ScreenSlidePageFragment.getPageImage(fragment).setImageBitmap(bitmap);
        ScreenSlidePageFragment.getVideoThumb(fragment).setImageResource(R.drawable.screen_slide_page_video_icon);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        ArLog.e("GalleryActivity", "no frame for " + iconPath);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
