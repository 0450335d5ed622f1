/*
 * Holds a host, a callback and two untyped values, and on invoke() routes them by kind to a login
 * failure, login success, invitation-send success or login action handler. Kind tells invoke()
 * what to cast session and payload to, so callers of the general constructor must pass values of
 * the matching types.
 */
package io.agora.rtm.impl;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.impl.AgoraRtmHostApiImpl.RtmSession;

import ri.l_2;

public final class LoginSessionRunner implements ri.a_2 {
    public final int kind;
    public final AgoraRtmHostApiImpl host;
    public final Object session;
    public final Object payload;
    public final l_2 callback;

    @Override
    public final Object invoke() {
        // Kinds 0, 1 and 2 expect payload to be an ErrorInfo, a String and a LocalInvitation, each
        // with an RtmSession; a mismatch throws ClassCastException here.
        switch (this.kind) {
            case 0: {
                return AgoraRtmHostApiImpl$login$2$1.loginFailureHandle(host, (RtmSession) session, (ErrorInfo) payload, callback);
            }
            case 1: {
                return AgoraRtmHostApiImpl$login$2$1.loginSuccessHandle(host, (RtmSession) session, (String) payload, callback);
            }
            case 2: {
                return AgoraRtmHostApiImpl$sendCallInvite$2$2$1.sendSuccessHandle(host, (RtmSession) session, (LocalInvitation) payload, callback);
            }
        }
        // Reached through the two-string constructor's kind 3; first and second are passed after
        // the callback, in that order.
        return AgoraRtmHostApiImpl.loginAction(host, this.callback, (String) session, (String) payload);
    }

    public LoginSessionRunner(AgoraRtmHostApiImpl host, RtmSession rtmSession, Object payload, l_2 callback, int kind) {
        this.kind = kind;
        this.host = host;
        this.session = rtmSession;
        this.payload = payload;
        this.callback = callback;
    }

    public LoginSessionRunner(AgoraRtmHostApiImpl host, l_2 callback, String first, String second) {
        this.kind = 3;
        this.host = host;
        this.callback = callback;
        this.session = first;
        this.payload = second;
    }
}
