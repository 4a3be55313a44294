/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer;

import com.google.android.exoplayer.chunk.Format;

/** Where renderers take their samples from; the stand-in only tells the format being read. */
public interface SampleSource {
    /** The format of the stream read now, or null when it is not known. */
    Format getFormat();
}
