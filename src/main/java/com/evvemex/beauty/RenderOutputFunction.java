/*
 * Captures a bridge, a frame source and two timestamps so that a later FURenderOutputData result
 * can be handed to FaceBeautyRtcBridge with that context. The selector chooses between the output
 * handler and the result handler.
 */
package com.evvemex.beauty;

import com.faceunity.core.entity.FURenderOutputData;

import ri.l_2;

public final class RenderOutputFunction implements l_2 {
    public final int selector;
    public final FaceBeautyRtcBridge bridge;
    public final long startTime;
    public final long endTime;
    public final FaceBeautyFrameSource source;

    /**
     * The two longs are stored unchanged and passed on in the same order, startTime before
     * endTime. Only the selector differs between the two uses.
     */
    public RenderOutputFunction(FaceBeautyRtcBridge faceBeautyRtcBridge, FaceBeautyFrameSource faceBeautyFrameSource, long startTime, long endTime, int selector) {
        this.selector = selector;
        this.bridge = faceBeautyRtcBridge;
        this.startTime = startTime;
        this.endTime = endTime;
        this.source = faceBeautyFrameSource;
    }

    @Override
    public final Object invoke(Object outputData) {
        switch (this.selector) {
            case 0:
                return FaceBeautyRtcBridge.handleRenderOutput(this.bridge, this.startTime, this.endTime, this.source, (FURenderOutputData) outputData);
            // Selectors other than 0 route to handleRenderResult, with the same arguments as
            // handleRenderOutput.
            default:
                return FaceBeautyRtcBridge.handleRenderResult(this.bridge, this.startTime, this.endTime, this.source, (FURenderOutputData) outputData);
        }
    }
}
