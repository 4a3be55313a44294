/*
 * Reuses PhotoThumbnailTarget's loading and replaces only its animate step, so the thumbnail
 * container shakes with the fragment's shake animation.
 */
package unnamed;

import android.view.View;

import cn.garretix.sightplus.ShowFragment;

/**
 * Shows a new video's thumbnail (a frame of the clip) with a shake.
 */
public class VideoThumbnailTarget extends PhotoThumbnailTarget {
    public VideoThumbnailTarget(ShowFragment fragment) {
        super(fragment);
    }

    @Override
    protected void animate(View container) {
        container.startAnimation(ShowFragment.getShakeAnimation(fragment));
    }
}
