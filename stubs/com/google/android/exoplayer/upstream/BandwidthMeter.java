/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer.upstream;

/** Estimates the network's bitrate from the transfers it is told of. */
public interface BandwidthMeter {
    long NO_ESTIMATE = -1;

    /** Bits per second, or NO_ESTIMATE before any transfer. */
    long getBitrateEstimate();

    /**
     * ExoPlayer reports start, bytes and end separately.
     */
    void onTransfer(long bytes, long elapsedMs);
}
