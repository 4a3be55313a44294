/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses an .m3u8 into a master playlist (with #EXT-X-STREAM-INF) or a media playlist. */
public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {
    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern CODECS = Pattern.compile("CODECS=\"([^\"]*)\"");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([\\d.]+)");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("not an HLS playlist: " + connectionUrl);
        }
        List<Variant> variants = new ArrayList<Variant>();
        List<String> segments = new ArrayList<String>();
        String streamInf = null;
        double durationS = 0;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Only stream info, segment durations and URIs are read; EXT-X-KEY,
            // EXT-X-MEDIA-SEQUENCE, EXT-X-TARGETDURATION, EXT-X-ENDLIST and EXT-X-MEDIA, which
            // ExoPlayer's parser records, are skipped here.
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                streamInf = line;
            } else if (line.startsWith("#EXTINF")) {
                Matcher extinf = EXTINF.matcher(line);
                durationS += extinf.find() ? Double.parseDouble(extinf.group(1)) : 0;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                if (streamInf != null) {
                    variants.add(new Variant(line, format(String.valueOf(variants.size()), streamInf)));
                    streamInf = null;
                } else {
                    segments.add(line);
                }
            }
        }
        if (!variants.isEmpty()) {
            return new HlsMasterPlaylist(connectionUrl, variants);
        }
        return new HlsMediaPlaylist(connectionUrl, segments, (long) (durationS * 1000000));
    }

    private static Format format(String id, String streamInf) {
        Matcher bandwidth = BANDWIDTH.matcher(streamInf);
        Matcher resolution = RESOLUTION.matcher(streamInf);
        Matcher codecs = CODECS.matcher(streamInf);
        boolean sized = resolution.find();
        return new Format(id, "application/x-mpegURL",
                sized ? Integer.parseInt(resolution.group(1)) : -1,
                sized ? Integer.parseInt(resolution.group(2)) : -1,
                bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : -1,
                codecs.find() ? codecs.group(1) : null);
    }
}
