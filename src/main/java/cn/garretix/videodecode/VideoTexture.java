/*
 * Copies decoded video frames from a SurfaceTexture into a caller's texture. init creates a shader
 * program and a source texture wrapped in a SurfaceTexture, and setTargetTexture builds a
 * framebuffer around the target at the video size. updateTargetTexture then latches the newest
 * frame and draws it into that framebuffer. These must run in that order, since the update uses
 * the program, source texture and framebuffer.
 */
package cn.garretix.videodecode;

import android.graphics.SurfaceTexture;
import android.util.Log;

import cn.garretix.gl.GLProgram;

public class VideoTexture implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "VideoTexture";
    private int mMediaTexture;
    private int mTargetTexture;
    private int mFBO;
    private int mVideoWidth;
    private int mVideoHeight;
    private SurfaceTexture mSurfaceTexture;

    private GLProgram mShaderProgram;
    /**
     * 4x4 transform the SurfaceTexture reports for the latched frame, passed on to the copy.
     */
    private float[] mSTMatrix = new float[16];
    /**
     * Set by the frame callback and cleared after a copy; several frames arriving between updates
     * produce a single copy of the latest.
     */
    private Boolean mUpdateSurface = false;

    public void init() {
        Log.v(TAG,"init");
        mShaderProgram = VideoTextureHelper.initShaderProgram();
        mMediaTexture = VideoTextureHelper.initMediaTexture();

        mSurfaceTexture = new SurfaceTexture(mMediaTexture);
        mSurfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mUpdateSurface) {
            mUpdateSurface = true;
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public void setTargetTexture(int targetTexture, int videoWidth, int videoHeight) {
        Log.v(TAG,"setTargetTexture " + videoWidth + " " + videoHeight);
        mTargetTexture = targetTexture;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;

        mFBO = VideoTextureHelper.initFBO(mTargetTexture, mVideoWidth, mVideoHeight);
    }

    public void updateTargetTexture() {
        synchronized (mUpdateSurface) {
            if (mUpdateSurface) {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mSTMatrix);
                VideoTextureHelper.copyTexture(mShaderProgram, mMediaTexture, mFBO,
                        mSTMatrix, mVideoWidth, mVideoHeight);
                mUpdateSurface = false;
            }
        }
    }

    public void release() {
        Log.v(TAG,"release");
        mShaderProgram.deleteProgram();
        VideoTextureHelper.deleteTexture(mMediaTexture);
        // The target texture id supplied by the caller is deleted as well.
        VideoTextureHelper.deleteTexture(mTargetTexture);
        VideoTextureHelper.deleteFBO(mFBO);
        mSurfaceTexture.release();
    }
}
