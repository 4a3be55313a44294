/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
