/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/** The stand-in's player: prepares its renderers, delivers messages, and keeps a play clock. */
class StandInExoPlayer implements ExoPlayer {
    private final int rendererCount;
    private final List<Listener> listeners = new ArrayList<Listener>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long playingSinceMs;

    StandInExoPlayer(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        if (renderers.length != rendererCount) {
            throw new IllegalArgumentException("expected " + rendererCount + " renderers");
        }
        // Reaches READY at once on the calling thread and never ENDED; ExoPlayer prepares on its
        // playback thread and buffers first.
        setState(STATE_PREPARING);
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                renderer.onPrepared();
            }
        }
        setState(STATE_READY);
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            // Delivered at once on the caller's thread; ExoPlayer delivers on its playback thread.
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            for (Listener listener : listeners) {
                listener.onPlayerError(e);
            }
        }
    }

    @Override
    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        playingSinceMs = SystemClock.elapsedRealtime();
        playWhenReady = play;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
            listener.onPlayWhenReadyCommitted();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getCurrentPosition() {
        boolean playing = playWhenReady && state == STATE_READY;
        return playing ? positionMs + SystemClock.elapsedRealtime() - playingSinceMs : positionMs;
    }

    @Override
    public void seekTo(long position) {
        positionMs = position;
        playingSinceMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void release() {
        positionMs = getCurrentPosition();
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        state = newState;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
