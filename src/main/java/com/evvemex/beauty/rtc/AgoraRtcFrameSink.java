/*
 * Forwards each texture frame to the shared Agora engine holder and turns its integer status into
 * a success flag.
 */
package com.evvemex.beauty.rtc;

import android.opengl.EGLContext;

import com.evdedex.rtc.AgoraEngineHolder;

public final class AgoraRtcFrameSink implements RtcFrameSink {

    @Override
    public boolean pushTextureFrame(int textureId, int width, int height, int rotation, EGLContext eglContext, boolean autoPush) {
        Integer result = AgoraEngineHolder.INSTANCE.pushTextureFrame(textureId, width, height, rotation, eglContext, autoPush);
        // A null status or any nonzero status counts as failure.
        return result != null && result == 0;
    }
}
