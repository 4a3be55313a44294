/*
 * Plays a URL with android.media.MediaPlayer and routes its video into a caller-supplied OpenGL
 * texture through VideoTexture. prepare loads the source synchronously and then runs onPrepared
 * itself. That sets up the VideoTexture, points the player at its SurfaceTexture and enters
 * STATE_PREPARED. While the state is STATE_STARTED, each updateFrame call copies any newly decoded
 * frame into the target texture. State changes go through setState, which reports old and new
 * values to the listener.
 */
package cn.garretix.videodecode;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class STPOnTextureMediaPlayer implements ISTPOnTextureMediaPlayer,
    MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private final static String TAG = "STPOnTextureMediaPlayer";

    private Context mContext;
    private AudioManager mAudioManager;
    private MediaPlayer mPlayer;
    private OnStateChangedListener mOnStateChangedListener;
    private int mState;

    private VideoTexture mVideoTexture;
    private int mTargetTextureId;

    public STPOnTextureMediaPlayer(Context context) {
        // The application context is held and used for both the data source and the audio service.
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

        mPlayer = new MediaPlayer();
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);

        mState = STATE_INIT;

        mVideoTexture = new VideoTexture();
    }

    /**
     * The listener is called even when the new state equals the old one.
     */
    private void setState(int state) {
        Log.v(TAG,"setState " + state);
        int oldState = mState;
        mState = state;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(oldState, mState);
        }
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        Log.v(TAG,"setOnStateChangedListener");
        mOnStateChangedListener = listener;

    }

    @Override
    public void prepare(String url, int textureId) {
        Log.v(TAG,"prepare " + url + " " + textureId);
        mTargetTextureId = textureId;
        try {
            mPlayer.setDataSource(mContext, Uri.parse(url));
            // The blocking prepare means onPrepared runs on this thread right after it; no
            // OnPreparedListener is registered. Only IOException becomes STATE_ERROR; other
            // exceptions from setDataSource or prepare propagate.
            mPlayer.prepare();
            onPrepared(mPlayer);
        } catch (IOException e) {
            Log.e(TAG,e.getMessage(),e);
            setState(STATE_ERROR);
        }
    }

    @Override
    public void start() {
        Log.v(TAG,"start");
        mPlayer.start();
        setState(STATE_STARTED);
    }

    @Override
    public void updateFrame() {
        // Only the started state copies frames; pause and stop leave the state unchanged, while
        // completion, error and release stop the copies. updateTexImage needs the GL context that
        // owns the texture, so this belongs on that GL thread.
        if (mState == STATE_STARTED) {
            mVideoTexture.updateTargetTexture();
        }
    }

    @Override
    public void pause() {
        Log.v(TAG,"pause");
        mPlayer.pause();
    }

    @Override
    public void stop() {
        Log.v(TAG,"stop");
        mPlayer.stop();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void seekTo(int msec) {
        Log.v(TAG,"seekTo " + msec);
        mPlayer.seekTo(msec);
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public float getVolume() {
        // Reports the device music-stream level, not the gain set by setVolume; for example, level
        // 7 of 15 gives 7 / 15 ≈ 0.47.
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        return (float)volume/(float)max;
    }

    @Override
    public void setVolume(float volume) {
        Log.v(TAG,"setVolume " + volume);
        // Sets the player's own left and right gain to the same value.
        mPlayer.setVolume(volume, volume);
    }

    @Override
    public void release() {
        Log.v(TAG,"release");
        mPlayer.release();
        mVideoTexture.release();
        setState(STATE_RELEASED);
    }

    public void onPrepared(MediaPlayer mp) {
        Log.v(TAG,"onPrepared " + mTargetTextureId);
        Log.v(TAG,"dimension: " + getVideoWidth() + " " + getVideoHeight());
        Log.v(TAG,"duration: " + getDuration());
        Log.v(TAG,"volume: " + getVolume());

        // Size is read after prepare, so the target framebuffer is built at the video's size
        // before the player gets the Surface.
        int width = getVideoWidth();
        int height = getVideoHeight();

        mVideoTexture.init();
        mVideoTexture.setTargetTexture(mTargetTextureId, width, height);
        mPlayer.setSurface(new Surface(mVideoTexture.getSurfaceTexture()));

        setState(STATE_PREPARED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(TAG,"onError " + what + " " + extra);
        setState(STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(TAG,"onCompletion");
        setState(STATE_COMPLETED);
    }
}
