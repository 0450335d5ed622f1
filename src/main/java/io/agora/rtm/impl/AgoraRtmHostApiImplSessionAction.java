/*
 * Defers a step that needs an RtmSession and an l_2 value along with the AgoraRtmHostApiImpl. The
 * three-argument constructor always sets opcode 0, while the four-argument one takes the opcode
 * from its caller. invoke() passes impl, session and l_2 to a static method chosen by opcode and
 * returns its result.
 */
package io.agora.rtm.impl;

import ri.l_2;

public final class AgoraRtmHostApiImplSessionAction implements ri.a_2 {
    // Selects which deferred action invoke() runs
    public final int opcode;
    public final AgoraRtmHostApiImpl impl;
    public final AgoraRtmHostApiImpl.RtmSession rtmSession;
    public final l_2 continuation;

    public AgoraRtmHostApiImplSessionAction(AgoraRtmHostApiImpl impl, l_2 continuation, AgoraRtmHostApiImpl.RtmSession rtmSession) {
        this.opcode = 0;
        this.impl = impl;
        this.continuation = continuation;
        this.rtmSession = rtmSession;
    }

    /**
     * The session comes before l_2 here, the reverse of the other constructor. The overload picked
     * by argument types therefore decides whether the caller's opcode or a fixed 0 is used.
     */
    public AgoraRtmHostApiImplSessionAction(AgoraRtmHostApiImpl impl, AgoraRtmHostApiImpl.RtmSession rtmSession, l_2 continuation, int opcode) {
        this.opcode = opcode;
        this.impl = impl;
        this.rtmSession = rtmSession;
        this.continuation = continuation;
    }

    @Override
    public final Object invoke() {
        // Opcode 0 runs callbackFor$1.notifySuccessActive and 1 runs
        // cancelCallInvite$2$1.notifySuccessActive. Any other value, such as 2, runs
        // logout$2$1.onSuccessTask.
        switch (this.opcode) {
            case 0: {
                l_2 callback = this.continuation;
                AgoraRtmHostApiImpl.RtmSession session = this.rtmSession;
                return AgoraRtmHostApiImpl$callbackFor$1.notifySuccessActive(this.impl, session, callback);
            }
            case 1: {
                AgoraRtmHostApiImpl.RtmSession eventSession = this.rtmSession;
                l_2 callback = this.continuation;
                return AgoraRtmHostApiImpl$cancelCallInvite$2$1.notifySuccessActive(this.impl, eventSession, callback);
            }
            default: {
                AgoraRtmHostApiImpl.RtmSession eventSession2 = this.rtmSession;
                l_2 callback = this.continuation;
                return AgoraRtmHostApiImpl$logout$2$1.onSuccessTask(this.impl, eventSession2, callback);
            }
        }
    }
}
