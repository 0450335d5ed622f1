/*
 * Defers one of two invitation-accepted steps on an AgoraRtmHostApiImpl, keeping the invitation
 * and peer id until invoke() runs. The constructor overload fixes the opcode: the one taking a
 * LocalInvitation before the peer id sets 0, and the one taking the peer id first sets 1.
 */
package io.agora.rtm.impl;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

public final class AgoraRtmHostApiImplInvitationAction implements ri.a_2 {
    // Selects which deferred action invoke() runs
    public final int opcode;
    public final AgoraRtmHostApiImpl impl;
    /**
     * Typed as Object because it holds either a LocalInvitation or a RemoteInvitation. invoke()
     * casts it according to opcode, and each constructor pairs its opcode with the matching type.
     */
    public final Object invitation;
    public final String peerId;

    public AgoraRtmHostApiImplInvitationAction(AgoraRtmHostApiImpl impl, LocalInvitation invitation, String peerId) {
        this.opcode = 0;
        this.impl = impl;
        this.invitation = invitation;
        this.peerId = peerId;
    }

    public AgoraRtmHostApiImplInvitationAction(AgoraRtmHostApiImpl impl, String peerId, RemoteInvitation invitation) {
        this.opcode = 1;
        this.impl = impl;
        this.peerId = peerId;
        this.invitation = invitation;
    }

    @Override
    public final Object invoke() {
        switch (this.opcode) {
            case 0:
                return AgoraRtmHostApiImpl$createCallEventListener$1.onLocalAcceptedTask(this.impl, (LocalInvitation) this.invitation, this.peerId);
            default:
                return AgoraRtmHostApiImpl$createCallEventListener$1.onRemoteAcceptedNotify(this.impl, this.peerId, (RemoteInvitation) this.invitation);
        }
    }
}
