/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer;

import android.media.MediaCodec;

/** A renderer that would decode its samples with MediaCodec. */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {
    /**
     * Never called in this stub; ExoPlayer reports decoder setup and crypto errors through it.
     */
    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);
        void onCryptoError(MediaCodec.CryptoException e);
        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message) {
            super(message);
        }
    }

    protected final SampleSource source;

    public MediaCodecTrackRenderer(SampleSource source) {
        this.source = source;
    }
}
