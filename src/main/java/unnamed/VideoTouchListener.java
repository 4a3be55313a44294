/*
 * Touch handler that leaves full screen when a finger lifts from the video view.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import cn.garretix.sightplus.GalleryActivity;

/**
 * A tap on the playing video closes it.
 */
public class VideoTouchListener implements View.OnTouchListener {
    private final GalleryActivity activity;

    public VideoTouchListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GalleryActivity.callExitFullscreen(activity);
        }
        // Every event is consumed, DOWN included, so this view keeps getting the gesture up to its
        // UP, and no click reaches the view below.
        return true;
    }
}
