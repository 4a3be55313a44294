/*
 * Compiles a vertex and a fragment shader, links them into one GLES20 program and wraps its handle
 * so callers can bind it and look up attribute and uniform locations. The constructor does all GL
 * work up front: it compiles both shaders through loadShader, attaches them, links, reads the link
 * status, then deletes the shader objects. Compile and link errors go to the log with the GL info
 * log text, and nothing is thrown.
 */
package cn.garretix.gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A GLES20 shader program linked from a vertex and a fragment shader source. Every call needs the
 * GL context that created it to be current.
 */
public class GLProgram {
    private static final String TAG = "GLProgram";

    /**
     * Program handle from glCreateProgram; deleteProgram resets it to 0, so a later use() binds
     * program 0.
     */
    private int mProgram;

    public GLProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        // GL_LINK_STATUS is written into status[0]; any value other than GL_TRUE is logged as a
        // failed link.
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }
        // Once linked, the program keeps what it needs of the shaders.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    /**
     * Creates, sources and compiles one shader of the given type and returns its handle whether or
     * not compilation succeeded; a failed compile only adds a log line.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == GLES20.GL_FALSE) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void use() {
        GLES20.glUseProgram(mProgram);
    }

    public int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(mProgram, name);
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(mProgram, name);
    }

    /**
     * Frees the GL program; after this the stored handle is 0, so location lookups go to program
     * 0.
     */
    public void deleteProgram() {
        GLES20.glDeleteProgram(mProgram);
        mProgram = 0;
    }
}
