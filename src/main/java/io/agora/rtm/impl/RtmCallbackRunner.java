/*
 * Holds a host, an RtmSession and a callback and, on invoke(), passes all three to the
 * runCallback, finishCancel or finishLogout handler chosen by kind. Either constructor can build a
 * kind 0 runner.
 */
package io.agora.rtm.impl;

import io.agora.rtm.impl.AgoraRtmHostApiImpl.RtmSession;

import ri.l_2;

public final class RtmCallbackRunner implements ri.a_2 {
    public final AgoraRtmHostApiImpl host;
    public final l_2 callback;
    public final int kind;
    public final RtmSession session;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                return AgoraRtmHostApiImpl$callbackFor$1.runCallback(host, session, callback);
            }
            case 1: {
                return AgoraRtmHostApiImpl$cancelCallInvite$2$1.finishCancel(host, session, callback);
            }
        }
        // Any kind other than 0 or 1, including negatives, ends up in finishLogout.
        return AgoraRtmHostApiImpl$logout$2$1.finishLogout(host, session, callback);
    }

    public RtmCallbackRunner(AgoraRtmHostApiImpl host, RtmSession session, l_2 callback, int kind) {
        this.kind = kind;
        this.host = host;
        this.session = session;
        this.callback = callback;
    }

    /**
     * Equivalent to the general constructor with kind 0; only the parameter order differs.
     */
    public RtmCallbackRunner(AgoraRtmHostApiImpl host, l_2 callback, RtmSession session) {
        this.kind = 0;
        this.host = host;
        this.callback = callback;
        this.session = session;
    }
}
