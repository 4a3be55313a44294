/*
 * Decides what a tap on a gallery page does by asking ScreenSlidePageFragment whether the page
 * holds a video. If it does, the host GalleryActivity plays the page's file; otherwise it toggles
 * fullscreen.
 */
package unnamed;

import android.view.View;

import cn.garretix.sightplus.GalleryActivity;
import cn.garretix.sightplus.ScreenSlidePageFragment;

/**
 * A tap on a gallery page: a video plays full screen, an image switches fullscreen.
 */
public class PageClickListener implements View.OnClickListener {
    private final ScreenSlidePageFragment fragment;

    public PageClickListener(ScreenSlidePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the fragment to be hosted by GalleryActivity.
        GalleryActivity activity = (GalleryActivity) fragment.getActivity();
        if (ScreenSlidePageFragment.isVideoPage(fragment)) {
            activity.playVideo(ScreenSlidePageFragment.getFilePath(fragment));
        } else {
            activity.toggleFullscreen();
        }
    }
}
