/*
 * Adapts RtcFrameSink to ZEGO by sending each frame through the gateway; rotation, EGL context and
 * autoPush are not passed on.
 */
package com.evvemex.beauty.rtc;

import android.opengl.EGLContext;

import java.util.Objects;

public final class ZegoRtcFrameSink implements RtcFrameSink {
    private final ZegoCaptureGateway gateway;

    public ZegoRtcFrameSink(ZegoCaptureGateway gateway) {
        this.gateway = Objects.requireNonNull(gateway);
    }

    @Override
    public boolean pushTextureFrame(int textureId, int width, int height, int rotation, EGLContext eglContext, boolean autoPush) {
        // Wall-clock milliseconds, widened to double, serve as the frame timestamp.
        gateway.sendTextureFrame(textureId, width, height, System.currentTimeMillis());
        // sendTextureFrame returns nothing, so true is returned for every frame.
        return true;
    }
}
