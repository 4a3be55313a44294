/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer.chunk;

import android.content.Context;

import com.google.android.exoplayer.MediaCodecUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picks the video formats that the device can play. */
public final class VideoFormatSelectorUtil {
    /**
     * Indices of the formats whose container is allowed (any when null), that the decoder can
     * take, and that are not HD when HD is filtered out. A format with no size is kept.
     */
    public static int[] selectVideoFormatsForDefaultDisplay(Context context,
            List<? extends FormatWrapper> formatWrappers, String[] allowedContainerMimeTypes,
            boolean filterHdFormats) throws MediaCodecUtil.DecoderQueryException {
        // Context is unused; ExoPlayer also drops sizes larger than the display needs, which this
        // never does.
        int maxPixels = MediaCodecUtil.maxH264DecodableFrameSize();
        List<Integer> selected = new ArrayList<Integer>();
        for (int i = 0; i < formatWrappers.size(); i++) {
            Format format = formatWrappers.get(i).getFormat();
            if (allowedContainerMimeTypes != null
                    && !Arrays.asList(allowedContainerMimeTypes).contains(format.mimeType)) {
                continue;
            }
            if (format.width > 0 && format.height > 0) {
                if (format.width * format.height > maxPixels) {
                    continue;
                }
                if (filterHdFormats && (format.width >= 1280 || format.height >= 720)) {
                    continue;
                }
            }
            selected.add(i);
        }
        int[] indices = new int[selected.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = selected.get(i);
        }
        return indices;
    }
}
