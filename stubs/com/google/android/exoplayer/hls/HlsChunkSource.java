/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which variant of a master playlist to read: the best one that the measured bandwidth
 * (or 800 kbit/s before any measurement) carries, else the lowest.
 */
public class HlsChunkSource {
    private static final long DEFAULT_BITRATE_ESTIMATE = 800000;

    private final BandwidthMeter bandwidthMeter;
    private final List<Variant> variants = new ArrayList<Variant>();

    /** variantIndices: the master playlist's variants to choose from; null for a media playlist. */
    public HlsChunkSource(DataSource dataSource, String playlistUrl, HlsPlaylist playlist,
            BandwidthMeter bandwidthMeter, int[] variantIndices, int adaptiveMode,
            AudioCapabilities audioCapabilities) {
        this.bandwidthMeter = bandwidthMeter;
        if (playlist instanceof HlsMasterPlaylist && variantIndices != null) {
            for (int index : variantIndices) {
                variants.add(((HlsMasterPlaylist) playlist).variants.get(index));
            }
        }
    }

    /** The chosen variant's format; null for a media playlist, which declares none. */
    public Format getFormat() {
        long estimate = bandwidthMeter.getBitrateEstimate();
        if (estimate == BandwidthMeter.NO_ESTIMATE) {
            estimate = DEFAULT_BITRATE_ESTIMATE;
        }
        Format best = null;
        Format lowest = null;
        for (Variant variant : variants) {
            Format format = variant.format;
            if (lowest == null || format.bitrate < lowest.bitrate) {
                lowest = format;
            }
            // The whole estimate counts here; ExoPlayer's HLS source keeps a margin below it and
            // honours adaptiveMode, which this ignores.
            if (format.bitrate <= estimate && (best == null || format.bitrate > best.bitrate)) {
                best = format;
            }
        }
        return best != null ? best : lowest;
    }
}
