/*
 * Picasso first asks canHandleRequest, and only for accepted requests calls load, which decodes
 * one frame with ThumbnailUtils at the size that kind selects.
 */
package cn.garretix.sightplus.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * Lets Picasso load a frame of a local video file ("file://...mp4") as its image. kind is the
 * thumbnail size of ThumbnailUtils (1 mini, 3 micro).
 */
public class MediaRequestHandler extends RequestHandler {
    public enum Mime {
        MP4
    }

    private final Mime mime;
    private final int kind;

    public MediaRequestHandler(Mime mime, int kind) {
        this.mime = mime;
        this.kind = kind;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "file".equals(data.uri.getScheme())
                && data.uri.getPath().toLowerCase().endsWith("." + mime.name().toLowerCase());
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), kind);
        // A null frame, which ThumbnailUtils gives when it cannot read the file, yields a null
        // result instead of a Result wrapping nothing.
        return frame == null ? null : new Result(frame, Picasso.LoadedFrom.DISK);
    }
}
