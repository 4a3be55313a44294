/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer.upstream;

/** The bitrate over all transfers so far. */
public class DefaultBandwidthMeter implements BandwidthMeter {
    private long bytes;
    private long elapsedMs;

    @Override
    public synchronized long getBitrateEstimate() {
        // ExoPlayer uses a sliding percentile, not all-time totals.
        return elapsedMs == 0 ? NO_ESTIMATE : bytes * 8000 / elapsedMs;
    }

    @Override
    public synchronized void onTransfer(long bytes, long elapsedMs) {
        this.bytes += bytes;
        this.elapsedMs += elapsedMs;
    }
}
