/*
 * Captures a host and a LocalInvitation so that a later invoke() can pass both to one of three
 * static routines on AgoraRtmHostApiImpl$createCallEventListener$1, chosen by kind.
 */
package io.agora.rtm.impl;

import io.agora.rtm.LocalInvitation;

import ri.a_2;

public final class LocalInvitationTask implements a_2 {
    /**
     * 0 selects c and 1 selects t; any other value reaches a.
     */
    public final int kind;

    public final AgoraRtmHostApiImpl host;
    public final LocalInvitation invitation;

    public LocalInvitationTask(
        AgoraRtmHostApiImpl host,
        LocalInvitation invitation,
        int kind
    ) {
        this.kind = kind;

        this.host = host;
        this.invitation = invitation;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return AgoraRtmHostApiImpl$createCallEventListener$1.c(host, invitation);
            case 1: return AgoraRtmHostApiImpl$createCallEventListener$1.t(host, invitation);
            default: return AgoraRtmHostApiImpl$createCallEventListener$1.a(host, invitation);
        }
    }
}
