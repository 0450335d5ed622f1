package com.faceunity.core.program;

import android.opengl.GLES20;

// Stand-in for the FaceUnity SDK (not served by any registry): 2D texture draw program.
public class ProgramTexture2d {
    private int program;

    public ProgramTexture2d() {
        program = GLES20.glCreateProgram();
    }

    /**
     * Ignores both matrices, which the SDK's program hands to its shader.
     */
    public void drawFrame(int textureId, float[] texMatrix, float[] mvpMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != 0) GLES20.glDeleteProgram(program);
        program = 0;
    }
}
