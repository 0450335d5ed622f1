/*
 * Defers a call on the AgoraRtcController given at construction as an a_2: kind 0 runs
 * resolvePrimary and any other kind resolveSecondary, and invoke returns that result.
 */
package com.evdedex.rtc;

import ri.a_2;

public final class ControllerInvocation implements a_2 {
    public final int kind;
    public final AgoraRtcController controller;

    public ControllerInvocation(AgoraRtcController agoraRtcController, int i) {
        this.kind = i;
        this.controller = agoraRtcController;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AgoraRtcController.resolvePrimary(this.controller);
            default:
                return AgoraRtcController.resolveSecondary(this.controller);
        }
    }
}
