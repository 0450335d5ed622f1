/*
 * Common contract for handing a rendered GL texture frame to an RTC engine, returning whether it
 * was accepted.
 */
package com.evvemex.beauty.rtc;

import android.opengl.EGLContext;

public interface RtcFrameSink {
    boolean pushTextureFrame(int textureId, int width, int height, int rotation, EGLContext eglContext, boolean autoPush);
}
