/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer.upstream;

public interface UriDataSource extends DataSource {
    /** The URI that is open, or null. */
    String getUri();
}
