/*
 * Wraps an a_2 action as a Runnable and, on run, hands it to one of nine static forwarders chosen
 * by kind 0 to 8, spread over AgoraEventRouter, AgoraRtcController, AgoraRtcEventEmitter,
 * FaceBeautyRtcBridge, FaceBeautySdkInitializer, OffscreenRenderer and AgoraRtmHostApiImpl.
 */
package com.evdedex.rtc;

import com.evvemex.beauty.FaceBeautyRtcBridge;
import com.evvemex.beauty.FaceBeautySdkInitializer;
import com.evvemex.beauty.texture.render.OffscreenRenderer;

import io.agora.rtm.impl.AgoraRtmHostApiImpl;

import ri.a_2;

public final class ActionRunnable implements Runnable {
    /**
     * Fixed at construction and not checked against the known range; it alone decides where run
     * sends the action.
     */
    public final int kind;
    public final a_2 action;

    public ActionRunnable(int i, a_2 action) {
        this.kind = i;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AgoraEventRouter.runImmediately(this.action);
                return;
            case 1:
                AgoraRtcController.runAction(this.action);
                return;
            case 2:
                AgoraRtcEventEmitter.invokeAction(this.action);
                return;
            case 3:
                FaceBeautyRtcBridge.invokeRunnable(this.action);
                return;
            case 4:
                FaceBeautySdkInitializer.invokeCallback(this.action);
                return;
            case 5:
                OffscreenRenderer.forwardRunOnRender(this.action);
                return;
            case 6:
                OffscreenRenderer.forwardPostToRender(this.action);
                return;
            case 7:
                AgoraRtmHostApiImpl.b(this.action);
                return;
            case 8:
                AgoraRtmHostApiImpl.r(this.action);
                return;
            // Kind 9 and any unknown kind call the action directly on the thread that runs this
            // Runnable, with no forwarder in between.
            case 9:
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
