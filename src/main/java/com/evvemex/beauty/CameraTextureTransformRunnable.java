/*
 * Wraps one deferred no-argument call, chosen by the selector and run with a stored receiver, a
 * long and one extra object. invoke only forwards these to a static method and returns its result.
 */
package com.evvemex.beauty;

import com.evvemex.beauty.texture.camera.CameraTextureTransform;
import com.evvemex.beauty.texture.render.OffscreenRenderer;

import io.agora.rtm.impl.AgoraRtmHostApiImpl;

import ri.a_2;

public final class CameraTextureTransformRunnable implements a_2 {
    public final int selector;
    public final Object obj;
    public final Object receiver;
    public final long value;

    /**
     * The third argument becomes receiver and the fourth becomes obj, so the order differs from
     * the field order.
     */
    public CameraTextureTransformRunnable(int selector, long value, Object obj, Object obj2) {
        this.selector = selector;
        this.receiver = obj;
        this.value = value;
        this.obj = obj2;
    }

    /**
     * Selector 3 has no case of its own and is handled by the default branch, which calls
     * AgoraRtmHostApiImpl.s with the string and value.
     */
    public CameraTextureTransformRunnable(AgoraRtmHostApiImpl agoraRtmHostApiImpl, String str, long value) {
        this.selector = 3;
        this.receiver = agoraRtmHostApiImpl;
        this.obj = str;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                FaceBeautyFrameSource faceBeautyFrameSource = (FaceBeautyFrameSource) this.receiver;
                return FaceBeautyRtcBridge.runFrameTask(faceBeautyFrameSource, this.value, (FaceBeautyRtcBridge) this.obj);
            case 1:
                OffscreenRenderer offscreenRenderer = (OffscreenRenderer) this.receiver;
                return OffscreenRenderer.renderWithTransform(offscreenRenderer, this.value, (CameraTextureTransform) this.obj);
            case 2:
                AgoraRtmHostApiImpl agoraRtmHostApiImpl = (AgoraRtmHostApiImpl) this.receiver;
                return AgoraRtmHostApiImpl.i(agoraRtmHostApiImpl, this.value, (a_2) this.obj);
            default:
                return AgoraRtmHostApiImpl.s((AgoraRtmHostApiImpl) this.receiver, (String) this.obj, this.value);
        }
    }
}
