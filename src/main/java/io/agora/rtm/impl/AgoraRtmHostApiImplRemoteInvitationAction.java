/*
 * Defers a call-event step for one RemoteInvitation. The constructor stores the impl, the
 * invitation and an opcode. Later, invoke() passes impl and invitation to the matching static
 * method on AgoraRtmHostApiImpl$createCallEventListener$1 and returns its result.
 */
package io.agora.rtm.impl;

import io.agora.rtm.RemoteInvitation;

public final class AgoraRtmHostApiImplRemoteInvitationAction implements ri.a_2 {
    // Selects which deferred action invoke() runs
    public final int opcode;
    public final AgoraRtmHostApiImpl impl;
    public final RemoteInvitation invitation;

    public AgoraRtmHostApiImplRemoteInvitationAction(AgoraRtmHostApiImpl impl, RemoteInvitation invitation, int opcode) {
        this.opcode = opcode;
        this.impl = impl;
        this.invitation = invitation;
    }

    @Override
    public final Object invoke() {
        // Opcode 0 runs the received step, 1 failure, 2 refused and 3 accepted. Every other value,
        // including 4 and out-of-range values, runs the canceled step.
        switch (this.opcode) {
            case 0:
                return AgoraRtmHostApiImpl$createCallEventListener$1.onRemoteReceivedTask(this.impl, this.invitation);
            case 1:
                return AgoraRtmHostApiImpl$createCallEventListener$1.onRemoteFailureTask(this.impl, this.invitation);
            case 2:
                return AgoraRtmHostApiImpl$createCallEventListener$1.onRemoteRefusedTask(this.impl, this.invitation);
            case 3:
                return AgoraRtmHostApiImpl$createCallEventListener$1.onRemoteAcceptedTask(this.impl, this.invitation);
            default:
                return AgoraRtmHostApiImpl$createCallEventListener$1.onRemoteCanceledTask(this.impl, this.invitation);
        }
    }
}
