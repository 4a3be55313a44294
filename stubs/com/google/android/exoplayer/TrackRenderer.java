/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer;

/** Renders one track; the player prepares it and sends it messages. */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    /** Called by the player's prepare. */
    protected void onPrepared() {
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
