/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer;

public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }

    /** The stand-in's decoder takes frames up to 1080p. */
    public static int maxH264DecodableFrameSize() {
        // Fixed here; ExoPlayer asks the device's H.264 decoder.
        return 1920 * 1088;
    }
}
