/*
 * Wraps a two-renderer ExoPlayer and prepares it from an HLS URL through HlsBuilder. After setUrl,
 * and setSurface if wanted, prepare starts a build. The builder calls back once with renderers,
 * which are prepared into the player and given the stored volume and surface, and separately with
 * the video size. Only when both callbacks have arrived does the listener get a PlayerControl and
 * the state become STATE_PREPARED. Build failures reach the listener with a null player.
 */
package cn.garretix.videodecode;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;

public class HlsPlayer implements
    HlsBuilder.BuilderCallback, ExoPlayer.Listener {
    /**
     * Renderer slots shared with HlsBuilder, which fills its array in this order.
     */
    public static final int VIDEO_RENDERER = 0;
    public static final int AUDIO_RENDERER = 1;
    public static final int RENDERERS_COUNT = 2;

    private final static String TAG = "HlsPlayer";

    private Context mContext;
    private ExoPlayer mPlayer;
    private String mUrl;
    private Surface mSurface;
    private TrackRenderer[] mRenderers;
    private OnPlayerPreparedListener mListener;
    private PlayerControl mPlayerControl;
    private boolean mRenderersReady;
    private boolean mVideoSizeReady;
    private int mWidth, mHeight;
    private float mVolume = 1.0f;
    private int mState;

    /**
     * Of these states, this class itself sets only STATE_INIT, STATE_PREPARED and STATE_RELEASED.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_LOADED = 3;
    public static final int STATE_RELEASED = 4;

    public HlsPlayer(Context context) {
        Log.v(TAG,"cons");
        mContext = context;
        mPlayer = ExoPlayer.Factory.newInstance(RENDERERS_COUNT);
        mPlayer.addListener(this);
        mState = STATE_INIT;
    }

    public void setUrl(String url) {
        Log.v(TAG,"setUrl");
        mUrl = url;
    }

    /**
     * Only stores the surface; it reaches the video renderer from onRenderersReady, so a surface
     * set after that point is not sent.
     */
    public void setSurface(Surface surface) {
        Log.v(TAG,"setSurface");
        mSurface = surface;
    }

    public int getState() {
        Log.v(TAG,"getState");
        return mState;
    }

    public static interface OnPlayerPreparedListener {
        void playerPrepared(Throwable exception, MediaController.MediaPlayerControl player);
    }

    /**
     * With an empty or null URL this logs and returns without calling the listener. The builder
     * instance is not kept; all of its results arrive through the BuilderCallback methods below.
     */
    public void prepare(OnPlayerPreparedListener listener) {
        Log.v(TAG,"prepare");
        if (TextUtils.isEmpty(mUrl)) {
            Log.e(TAG,"url should not be empty");
            return;
        }

        mListener = listener;
        new HlsBuilder(mContext, mUrl, this);
    }

    @Override
    public void onBuildError(Throwable exception) {
        Log.e(TAG,exception.getMessage(),exception);
        // The listener is set in prepare before the builder exists, so it is non-null here.
        mListener.playerPrepared(exception, null);
    }

    private void setSurface() {
        if (mSurface != null && mRenderers != null) {
            mPlayer.sendMessage(mRenderers[VIDEO_RENDERER], MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
        }
    }

    /**
     * Both flags must be set; since every video size change calls onVideoSizeReady, the listener
     * can be notified again after the first time.
     */
    private void notifyPrepared() {
        if (mRenderersReady && mVideoSizeReady) {
            mState = STATE_PREPARED;
            mListener.playerPrepared(null, mPlayerControl);
        }
    }

    @Override
    public void onRenderersReady(TrackRenderer[] renderers) {
        Log.v(TAG,"onRenderersReady");
        mRenderers = renderers;
        mPlayer.prepare(renderers);
        // PlayerControl is created here, so getPlayerControl returns null until the renderers are
        // ready.
        mPlayerControl  = new PlayerControl(mPlayer);
        // setVolume indexes mRenderers, so it has to run after the assignment above. A volume set
        // before the renderers were ready is applied now.
        setVolume(mVolume);
        setSurface();
        mRenderersReady = true;
        notifyPrepared();
    }

    @Override
    public void onVideoSizeReady(int width, int height) {
        Log.v(TAG,"onVideoSizeReady " + width + " " + height);
        mWidth = width;
        mHeight = height;
        mVideoSizeReady = true;
        notifyPrepared();
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return mPlayerControl;
    }

    public void setVolume(float volume) {
        Log.v(TAG,"setVolume " + volume);
        mVolume = volume;
        // Before onRenderersReady, mRenderers is null; the volume is kept and sent from there.
        if (mRenderers != null) mPlayer.sendMessage(mRenderers[AUDIO_RENDERER], MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
    }

    public float getVolume() {
        return mVolume;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Releases the ExoPlayer and marks the state; the renderer array and listener are kept.
     */
    public void release() {
        Log.v(TAG,"release");
        mPlayer.release();
        mState = STATE_RELEASED;
    }

    /**
     * Player state changes and playback errors are ignored, so mState never reflects playback.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
    @Override
    public void onPlayerError(ExoPlaybackException error) {}
    @Override
    public void onPlayWhenReadyCommitted() {}
}
