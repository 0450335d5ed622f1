/*
 * Holds a host and a LocalInvitation and, on invoke(), runs the local canceled, failure or refused
 * handler chosen by kind.
 */
package io.agora.rtm.impl;

import io.agora.rtm.LocalInvitation;

public final class LocalInvitationRunner implements ri.a_2 {
    public final int kind;
    public final LocalInvitation invitation;
    public final AgoraRtmHostApiImpl host;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.runLocalCanceled(host, invitation);
            }
            case 1: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.runLocalFailure(host, invitation);
            }
        }
        // Any kind other than 0 or 1, including 2 or a negative number, runs the refused handler,
        // since the constructor does not limit kind.
        return AgoraRtmHostApiImpl$createCallEventListener$1.runLocalRefused(host, invitation);
    }

    public LocalInvitationRunner(AgoraRtmHostApiImpl host, LocalInvitation localInvitation, int kind) {
        this.kind = kind;
        this.host = host;
        this.invitation = localInvitation;
    }
}
