/*
 * Builds the ExoPlayer video and audio renderers for an HLS URL and hands them to a
 * BuilderCallback. Construction registers an AudioCapabilitiesReceiver, and nothing else happens
 * until it reports capabilities. That report unregisters the receiver and starts a one-time
 * playlist fetch on the main looper. The fetched playlist yields variant indices, a chunk source,
 * one shared sample source and the two renderers, stored in the slots HlsPlayer defines. Fetch and
 * decoder-query failures go to onBuildError, and every video size change from the video renderer
 * goes to onVideoSizeReady.
 */
package cn.garretix.videodecode;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.chunk.VideoFormatSelectorUtil;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;

public class HlsBuilder implements
    ManifestFetcher.ManifestCallback<HlsPlaylist>, AudioCapabilitiesReceiver.Listener,
    MediaCodecVideoTrackRenderer.EventListener  {
    /**
     * Receives the outcome of a build: either onRenderersReady or onBuildError, plus
     * onVideoSizeReady each time the video renderer reports a size.
     */
    public interface BuilderCallback {
        void onRenderersReady(TrackRenderer[] renderers);
        void onBuildError(Throwable exception);
        void onVideoSizeReady(int width, int height);
    }

    /**
     * One mebibyte (1024 * 1024 = 1,048,576 bytes) of sample buffer and 3000 ms of buffered media,
     * given to the shared HlsSampleSource.
     */
    private static final int REQUESTED_BUFFER_SIZE = 1024 * 1024;
    private static final long REQUESTED_BUFFER_DURATION_MS = 3000;
    /**
     * Joining time given to the video renderer, and the count of dropped frames after which it
     * reports through onDroppedFrames, which does nothing here.
     */
    private static final int ALLOWED_JOINING_TIME_MS = 5000;
    private static final int MAX_DROPPED_FRAME_COUNT_TO_NOTIFY = 50;

    private Context mContext;
    private Handler mHandler;
    private String mUserAgent;
    private String mUrl;

    private BuilderCallback mCallback;

    private AudioCapabilitiesReceiver mAudioCapabilitesReceiver;
    private AudioCapabilities mAudioCapabilities;

    public HlsBuilder(Context context, String url, BuilderCallback callback) {
        mContext = context;
        // The handler is on the main looper, so the video renderer's events, and therefore
        // onVideoSizeReady, arrive on the main thread.
        mHandler = new Handler(context.getMainLooper());
        mUserAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        mUrl = url;
        mCallback = callback;
        // The pipeline is built only from onAudioCapabilitiesChanged, so this registration is what
        // eventually starts it.
        mAudioCapabilitesReceiver = new AudioCapabilitiesReceiver(mContext, this);
        mAudioCapabilitesReceiver.register();
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Unregistering before building means a later capabilities change does not fetch the
        // playlist again; the captured capabilities feed the chunk source.
        mAudioCapabilitesReceiver.unregister();
        mAudioCapabilities = audioCapabilities;
        buildPipepline();
    }

    private void buildPipepline() {
        UriDataSource uriDataSource = new DefaultUriDataSource(mContext, mUserAgent);
        HlsPlaylistParser parser = new HlsPlaylistParser();
        ManifestFetcher<HlsPlaylist> playlistFetcher =
            new ManifestFetcher<HlsPlaylist>(mUrl, uriDataSource, parser);
        // singleLoad fetches once and reports to onSingleManifest or onSingleManifestError on the
        // main looper.
        playlistFetcher.singleLoad(mContext.getMainLooper(), this);
    }

    @Override
    public void onSingleManifestError(IOException exception) {
        mCallback.onBuildError(exception);
    }

    /**
     * For a master playlist, picks the variants suited to the default display, with no container
     * MIME restriction and no HD filtering; a media playlist yields null, which is passed
     * unchanged to HlsChunkSource.
     */
    private int[] getVariantIndices(HlsPlaylist manifest)
            throws MediaCodecUtil.DecoderQueryException {
        if (manifest instanceof HlsMasterPlaylist) {
            HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) manifest;
            return VideoFormatSelectorUtil.selectVideoFormatsForDefaultDisplay(
                    mContext, masterPlaylist.variants, null, false);
        } else {
            return null;
        }
    }

    @Override
    public void onSingleManifest(HlsPlaylist manifest) {
        // A decoder query failure ends the build here through onBuildError, so onRenderersReady is
        // not called.
        int[] variantIndices = null;
        try {
            variantIndices = getVariantIndices(manifest);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            mCallback.onBuildError(e);
            return;
        }

        // The same bandwidth meter goes to the data source, which measures downloads, and to the
        // chunk source.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource dataSource = new DefaultUriDataSource(mContext, bandwidthMeter, mUserAgent);
        HlsChunkSource chunkSource = new HlsChunkSource(dataSource,
                mUrl, manifest, bandwidthMeter, variantIndices, 1, mAudioCapabilities);
        // Both renderers read from this single sample source, so it counts two releases.
        HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, true,
                2, REQUESTED_BUFFER_SIZE,
                REQUESTED_BUFFER_DURATION_MS);

        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                ALLOWED_JOINING_TIME_MS, mHandler, this, MAX_DROPPED_FRAME_COUNT_TO_NOTIFY);

        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);

        // Slots follow HlsPlayer's indices (video 0, audio 1, two in total), which HlsPlayer
        // relies on when it sends surface and volume messages.
        TrackRenderer[] renderers = new TrackRenderer[HlsPlayer.RENDERERS_COUNT];
        renderers[HlsPlayer.VIDEO_RENDERER] = videoRenderer;
        renderers[HlsPlayer.AUDIO_RENDERER] = audioRenderer;

        mCallback.onRenderersReady(renderers);
    }

    @Override
    public void onVideoSizeChanged(int width, int height,
            float pixelWidthHeightRatio) {
        mCallback.onVideoSizeReady(width, height);
    }

    /**
     * The remaining renderer events are accepted but ignored.
     */
    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
    }

    @Override
    public void onDecoderInitialized(String decoderName,
            long elapsedRealtimeMs, long initializationDurationMs) {
    }
}
