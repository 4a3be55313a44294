/*
 * Declares a media player that plays a URL into a texture chosen by id, with numbered states
 * reported to a listener as old and new pairs. updateFrame is the per-frame hook that refreshes
 * that texture.
 */
package cn.garretix.videodecode;

public interface ISTPOnTextureMediaPlayer {
    public interface OnStateChangedListener {
        void onStateChanged(int oldState, int newState);
    }

    public final static int STATE_INIT = 0;
    public final static int STATE_PREPARED = 1;
    public final static int STATE_STARTED = 2;
    public final static int STATE_COMPLETED = 3;
    public final static int STATE_RELEASED = 4;
    public final static int STATE_ERROR = 5;

    void setOnStateChangedListener(OnStateChangedListener listener);

    void prepare(String url, int textureId);

    void start();
    void updateFrame();
    void pause();
    void stop();
    void release();

    int getState();

    int getDuration();
    int getCurrentPosition();
    int getVideoWidth();
    int getVideoHeight();

    float getVolume();
    void seekTo(int msec);
    void setVolume(float volume);
}
