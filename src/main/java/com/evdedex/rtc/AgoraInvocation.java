/*
 * Bundles a target, an l_2 callback and three strings into an a_2 whose invoke forwards them to a
 * static helper chosen by kind. Kinds 0 and 1 go to AgoraEventRouter with an AgoraRtcEventEmitter
 * target; any other kind goes to AgoraRtmHostApiImpl.a.
 */
package com.evdedex.rtc;

import io.agora.rtm.impl.AgoraRtmHostApiImpl;

import ri.a_2;
import ri.l_2;

public final class AgoraInvocation implements a_2 {
    public final int kind;
    /**
     * Its runtime type must match kind, because each branch of invoke casts it.
     */
    public final Object target;
    public final l_2 callback;
    public final String first;
    public final String second;
    public final String third;

    /**
     * Always sets kind 2, so invoke takes the default branch with this host API target.
     */
    public AgoraInvocation(AgoraRtmHostApiImpl agoraRtmHostApiImpl, l_2 callback, String first, String second, String third) {
        this.kind = 2;
        this.target = agoraRtmHostApiImpl;
        this.callback = callback;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                AgoraRtcEventEmitter agoraRtcEventEmitter = (AgoraRtcEventEmitter) this.target;
                return AgoraEventRouter.emitMetricNow(this.first, this.second, this.third, this.callback, agoraRtcEventEmitter);
            }
            case 1: {
                AgoraRtcEventEmitter agoraRtcEventEmitter = (AgoraRtcEventEmitter) this.target;
                return AgoraEventRouter.emitEventNow(this.first, this.second, this.third, this.callback, agoraRtcEventEmitter);
            }
            default: {
                AgoraRtmHostApiImpl agoraRtmHostApiImpl = (AgoraRtmHostApiImpl) this.target;
                return AgoraRtmHostApiImpl.a(agoraRtmHostApiImpl, this.callback, this.first, this.second, this.third);
            }
        }
    }

    /**
     * Kind 0 emits a metric and 1 an event; any other value falls to the default branch, whose
     * cast of this AgoraRtcEventEmitter target to AgoraRtmHostApiImpl throws ClassCastException.
     */
    public AgoraInvocation(String first, String second, String third, l_2 callback, AgoraRtcEventEmitter agoraRtcEventEmitter, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
        this.third = third;
        this.callback = callback;
        this.target = agoraRtcEventEmitter;
    }
}
