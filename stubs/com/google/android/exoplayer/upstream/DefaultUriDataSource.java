/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads http(s) URIs with the given User-Agent, and file URIs or plain paths from disk. */
public class DefaultUriDataSource implements UriDataSource {
    private final BandwidthMeter bandwidthMeter;
    private final String userAgent;
    private Uri uri;
    private InputStream stream;
    private HttpURLConnection connection;

    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
        this.bandwidthMeter = bandwidthMeter;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // No timeouts are set; ExoPlayer's HTTP source uses 8-second connect and read
            // timeouts.
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            // Only 200 passes; ExoPlayer's HTTP source accepts any 2xx and throws a typed
            // response-code exception.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            stream = connection.getInputStream();
            return connection.getContentLength();
        }
        if (scheme == null || "file".equals(scheme)) {
            FileInputStream in = new FileInputStream(uri.getPath());
            stream = in;
            return in.getChannel().size();
        }
        // ExoPlayer's source also reads asset and content URIs, which fail here.
        throw new IOException("unsupported scheme: " + uri);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        long start = SystemClock.elapsedRealtime();
        int read = stream.read(buffer, offset, length);
        if (bandwidthMeter != null && read > 0) {
            bandwidthMeter.onTransfer(read, SystemClock.elapsedRealtime() - start);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (stream != null) {
                stream.close();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            stream = null;
            connection = null;
            uri = null;
        }
    }

    @Override
    public String getUri() {
        return uri == null ? null : uri.toString();
    }
}
