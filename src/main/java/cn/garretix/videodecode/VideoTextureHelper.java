/*
 * The caller first builds the program, the OES texture and the FBO, then calls copyTexture once
 * per decoded frame, and finally frees the texture and FBO with the delete methods. Every method
 * issues GL calls, so all must run on the thread whose GL context owns these objects. copyTexture
 * leaves the framebuffer, viewport and program as it found them, so the host renderer carries on
 * unaffected.
 */
package cn.garretix.videodecode;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import cn.garretix.gl.GLProgram;

/**
 * GL helpers for VideoTexture: the OES texture that MediaPlayer decodes into, the FBO around the
 * target texture, and the draw that copies one into the other.
 */
public class VideoTextureHelper {
    private static final String TAG = "VideoTextureHelper";

    /**
     * Passes each vertex position through and transforms its texture coordinate by uSTMatrix, the
     * 4x4 matrix the caller gives copyTexture.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * External OES textures need this extension and the samplerExternalOES type; an ordinary
     * sampler2D could not read the decoded frame.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    // x, y, u, v of a full-viewport triangle strip
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
             1f, -1f, 1f, 0f,
            -1f,  1f, 0f, 1f,
             1f,  1f, 1f, 1f,
    };

    /**
     * GL vertex pointers need direct, native-order memory; 16 floats take 64 bytes. After put, the
     * buffer's position sits at the end, which is why copyTexture sets the position before each
     * pointer call.
     */
    private static final FloatBuffer sQuad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);

    public static GLProgram initShaderProgram() {
        return new GLProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public static int initMediaTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // External textures accept only linear or nearest filtering and clamp-to-edge wrapping,
        // which is what is set here.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Unbound afterwards so that later texture calls cannot change this texture by accident.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return textures[0];
    }

    /**
     * Gives the target texture storage of the video's size and attaches it to a new FBO.
     */
    public static int initFBO(int targetTexture, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetTexture);
        // A null pixel pointer allocates width by height RGBA storage without uploading anything;
        // the draw fills it later.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, targetTexture, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer is only logged; its id is still returned.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "framebuffer incomplete: " + status);
        }
        // Binds the default framebuffer, not whatever was bound before the call.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return fbo[0];
    }

    /**
     * Draws the OES texture into the FBO, then gives the caller (Unity) its framebuffer, viewport
     * and program back.
     */
    public static void copyTexture(GLProgram program, int mediaTexture, int fbo, float[] stMatrix,
            int width, int height) {
        // Slot 0 holds the framebuffer, 1 to 4 the viewport's x, y, width and height (the viewport
        // query writes four values from offset 1), and 5 the program.
        int[] saved = new int[6];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, saved, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, saved, 1);
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, saved, 5);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        // The viewport matches the target texture, so width and height must be the same values
        // given to initFBO.
        GLES20.glViewport(0, 0, width, height);
        program.use();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mediaTexture);
        // The sampler reads texture unit 0, where the OES texture was just bound.
        GLES20.glUniform1i(program.getUniformLocation("sTexture"), 0);
        GLES20.glUniformMatrix4fv(program.getUniformLocation("uSTMatrix"), 1, false, stMatrix, 0);

        int position = program.getAttribLocation("aPosition");
        int coord = program.getAttribLocation("aTextureCoord");
        sQuad.position(0);
        // A stride of 16 bytes is one vertex of four floats. Position 0 starts at x and position 2
        // (see below) at u, so each attribute reads its two floats from every vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, sQuad);
        GLES20.glEnableVertexAttribArray(position);
        sQuad.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, sQuad);
        GLES20.glEnableVertexAttribArray(coord);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        // Restores the caller's framebuffer, viewport and program from saved.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, saved[0]);
        GLES20.glViewport(saved[1], saved[2], saved[3], saved[4]);
        GLES20.glUseProgram(saved[5]);
    }

    public static void deleteTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[] {texture}, 0);
    }

    public static void deleteFBO(int fbo) {
        GLES20.glDeleteFramebuffers(1, new int[] {fbo}, 0);
    }
}
