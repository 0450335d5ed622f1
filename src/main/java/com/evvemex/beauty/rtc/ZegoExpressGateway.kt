/*
 * Passes each custom video capture call straight to the wrapped ZegoExpressEngine, keeping the
 * caller's arguments.
 */
package com.evvemex.beauty.rtc

import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoCustomVideoCaptureHandler
import im.zego.zegoexpress.constants.ZegoPublishChannel

/** Zego Express implementation of [ZegoCaptureGateway]. */
internal data class ZegoExpressGateway(val engine: ZegoExpressEngine) : ZegoCaptureGateway {
    override fun resetTextureContext(channel: ZegoPublishChannel) = engine.resetCustomVideoCaptureTextureContext(channel)

    /**
     * The channel is fixed to MAIN here, unlike resetTextureContext and
     * setCustomVideoCaptureRotation, which take it from the caller, so frames go to MAIN whichever
     * channel those calls named.
     */
    override fun sendTextureFrame(textureId: Int, width: Int, height: Int, timeUs: Double) {
        engine.sendCustomVideoCaptureTextureData(textureId, width, height, timeUs, ZegoPublishChannel.MAIN)
    }

    override fun setCustomVideoCaptureHandler(handler: IZegoCustomVideoCaptureHandler?) {
        engine.setCustomVideoCaptureHandler(handler)
    }

    override fun setCustomVideoCaptureRotation(rotation: Int, channel: ZegoPublishChannel) {
        engine.setCustomVideoCaptureRotation(rotation, channel)
    }
}
