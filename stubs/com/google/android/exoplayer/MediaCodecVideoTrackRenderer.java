/* Stand-in for ExoPlayer r1 (not served by any registry): only the members that HlsBuilder and HlsPlayer call. No media is decoded. */
package com.google.android.exoplayer;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.chunk.Format;

/**
 * The video renderer: takes the surface to draw on and, once prepared, reports the size of the
 * video that its source reads on the event handler.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
        void onDrawnToSurface(Surface surface);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;
    private Surface surface;

    public MediaCodecVideoTrackRenderer(SampleSource source, int videoScalingMode,
            long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        // Ignores scaling mode, joining time and dropped-frame count, which ExoPlayer uses.
        super(source);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    protected void onPrepared() {
        final Format format = source.getFormat();
        if (format != null && format.width > 0 && format.height > 0) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Pixel ratio fixed at 1 and the size as declared; ExoPlayer reports the
                    // decoder's output.
                    eventListener.onVideoSizeChanged(format.width, format.height, 1f);
                }
            });
        }
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }
}
