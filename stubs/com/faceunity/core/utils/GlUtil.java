package com.faceunity.core.utils;

import android.opengl.Matrix;

// Stand-in for the FaceUnity SDK (not served by any registry): GL helpers.
public final class GlUtil {
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private GlUtil() {
    }

    /** Centre-crop MVP: scales the texture so it fills the view, cropping the longer side. */
    public static float[] changeMvpMatrixCrop(float viewWidth, float viewHeight, float textureWidth, float textureHeight) {
        float scale = viewWidth * textureHeight / viewHeight / textureWidth;
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        Matrix.scaleM(mvp, 0, scale > 1 ? 1f : 1f / scale, scale > 1 ? scale : 1f, 1f);
        return mvp;
    }
}
