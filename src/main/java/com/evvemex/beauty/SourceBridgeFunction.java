/*
 * Turns a timestamp callback into a call on FaceBeautyRtcBridge with a stored source and bridge.
 * Which constructor is used decides which of the two handlers runs.
 */
package com.evvemex.beauty;

import ri.l_2;

public final class SourceBridgeFunction implements l_2 {
    public final int selector;
    public final FaceBeautyFrameSource source;
    public final FaceBeautyRtcBridge bridge;

    /**
     * Source-first construction sets selector 1, which routes to handleSourceTimestamp.
     * Bridge-first construction below sets 0 and routes to handleFrameTimestamp.
     */
    public SourceBridgeFunction(FaceBeautyFrameSource source, FaceBeautyRtcBridge bridge) {
        this.selector = 1;
        this.source = source;
        this.bridge = bridge;
    }

    public SourceBridgeFunction(FaceBeautyRtcBridge bridge, FaceBeautyFrameSource source) {
        this.selector = 0;
        this.bridge = bridge;
        this.source = source;
    }

    @Override
    public final Object invoke(Object timestamp) {
        switch (this.selector) {
            case 0:
                // Both handlers take the source first, then the unboxed timestamp, then the
                // bridge, whatever the constructor order was. A null timestamp throws on unboxing.
                return FaceBeautyRtcBridge.handleFrameTimestamp(this.source, ((Long) timestamp).longValue(), this.bridge);
            default:
                return FaceBeautyRtcBridge.handleSourceTimestamp(this.source, ((Long) timestamp).longValue(), this.bridge);
        }
    }
}
