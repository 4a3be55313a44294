/*
 * Customises LastPhotoTarget so the thumbnail is always shown and enters with ShowFragment's
 * bounce animation.
 */
package unnamed;

import android.view.View;

import cn.garretix.sightplus.ShowFragment;

/**
 * Shows a new photo's thumbnail with a bounce.
 */
public class PhotoThumbnailTarget extends LastPhotoTarget {
    public PhotoThumbnailTarget(ShowFragment fragment) {
        super(fragment);
    }

    @Override
    protected boolean shouldShow() {
        return true;
    }

    @Override
    protected void animate(View container) {
        container.startAnimation(ShowFragment.getBounceAnimation(fragment));
    }
}
