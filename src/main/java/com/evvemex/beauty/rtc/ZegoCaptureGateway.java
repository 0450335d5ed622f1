/*
 * Narrow wrapper over the ZEGO custom video capture calls, so a sink can register a capture
 * handler, set rotation, reset the texture context per publish channel and send texture frames.
 */
package com.evvemex.beauty.rtc;

import im.zego.zegoexpress.callback.IZegoCustomVideoCaptureHandler;
import im.zego.zegoexpress.constants.ZegoPublishChannel;

public interface ZegoCaptureGateway {
    void setCustomVideoCaptureHandler(IZegoCustomVideoCaptureHandler handler);

    void setCustomVideoCaptureRotation(int rotation, ZegoPublishChannel channel);

    void resetTextureContext(ZegoPublishChannel channel);

    void sendTextureFrame(int textureId, int width, int height, double timestamp);
}
