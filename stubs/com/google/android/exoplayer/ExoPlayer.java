/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer;

/** A player of track renderers; the stand-in runs no playback thread and decodes nothing. */
public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayWhenReadyCommitted();
        void onPlayerError(ExoPlaybackException error);
    }

    /** Something that messages can be sent to through the player. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    final class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new StandInExoPlayer(rendererCount);
        }
    }

    void addListener(Listener listener);
    void prepare(TrackRenderer... renderers);
    void sendMessage(ExoPlayerComponent target, int messageType, Object message);
    void setPlayWhenReady(boolean playWhenReady);
    boolean getPlayWhenReady();
    int getPlaybackState();
    long getCurrentPosition();
    void seekTo(long positionMs);
    void release();
}
