/*
 * Makes any tap on the gallery view toggle GalleryActivity's fullscreen mode, the same action as
 * its Gallery button.
 */
package unnamed;

import android.view.View;

import cn.garretix.sightplus.GalleryActivity;

/**
 * A tap on the gallery itself: switches fullscreen.
 */
public class GalleryDefaultClickListener implements View.OnClickListener {
    private final GalleryActivity activity;

    public GalleryDefaultClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleFullscreen();
    }
}
