/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.Format;

/** The samples of an HLS stream, shared by its renderers. */
public class HlsSampleSource implements SampleSource {
    private final HlsChunkSource chunkSource;

    /**
     * Buffer and renderer-count arguments are ignored; nothing is loaded or buffered.
     */
    public HlsSampleSource(HlsChunkSource chunkSource, boolean frameAccurate,
            int downstreamRendererCount, int bufferSizeContribution, long bufferDurationMs) {
        this.chunkSource = chunkSource;
    }

    @Override
    public Format getFormat() {
        return chunkSource.getFormat();
    }
}
