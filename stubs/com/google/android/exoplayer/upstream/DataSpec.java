/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

/** What to read: a URI. */
public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
