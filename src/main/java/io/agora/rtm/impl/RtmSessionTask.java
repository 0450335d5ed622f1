/*
 * Defers one of four session-related calls until invoke() runs. It holds the host, a callback and
 * two untyped values whose real types depend on kind. The search and lang constructor fixes kind
 * 3; the other constructor takes kind from the caller.
 */
package io.agora.rtm.impl;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;

import ri.a_2;
import ri.l_2;

public final class RtmSessionTask implements a_2 {
    public final int kind;

    public final AgoraRtmHostApiImpl host;
    /**
     * Holds the RtmSession for kinds 0 to 2 and the search string for kind 3. second holds an
     * ErrorInfo, a String, a LocalInvitation or lang in the same order.
     */
    public final Object first;
    public final Object second;
    public final l_2 callback;

    public RtmSessionTask(
        AgoraRtmHostApiImpl host,
        l_2 callback,
        String search,
        String lang
    ) {
        this.kind = 3;

        this.host = host;
        this.callback = callback;
        this.first = search;
        this.second = lang;
    }

    public RtmSessionTask(
        AgoraRtmHostApiImpl host,
        AgoraRtmHostApiImpl.RtmSession session,
        Object detail,
        l_2 callback,
        int kind
    ) {
        // Only 0, 1 and 2 fit this constructor: a higher kind reaches the default branch, whose
        // cast of the RtmSession in first to String throws ClassCastException.
        this.kind = kind;

        this.host = host;
        this.first = session;
        this.second = detail;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return AgoraRtmHostApiImpl$login$2$1.d(host, (AgoraRtmHostApiImpl.RtmSession) first, (ErrorInfo) second, callback);
            case 1: return AgoraRtmHostApiImpl$login$2$1.f(host, (AgoraRtmHostApiImpl.RtmSession) first, (String) second, callback);
            case 2: return AgoraRtmHostApiImpl$sendCallInvite$2$2$1.a(host, (AgoraRtmHostApiImpl.RtmSession) first, (LocalInvitation) second, callback);
            default: return AgoraRtmHostApiImpl.c(host, callback, (String) first, (String) second);
        }
    }
}
