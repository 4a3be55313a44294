/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {
    /** Segment URIs as written, in play order. */
    public final List<String> segments;
    /**
     * ExoPlayer also keeps per-segment durations and live state.
     */
    public final long durationUs;

    public HlsMediaPlaylist(String baseUri, List<String> segments, long durationUs) {
        super(baseUri);
        this.segments = segments;
        this.durationUs = durationUs;
    }
}
