/*
 * On any playback error, leaves full screen through the gallery activity.
 */
package unnamed;

import android.media.MediaPlayer;

import cn.garretix.sightplus.GalleryActivity;

/**
 * A video that cannot play closes the player (no error dialog).
 */
public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    private final GalleryActivity activity;

    public VideoErrorListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        GalleryActivity.callExitFullscreen(activity);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
