/*
 * Holds a host and a RemoteInvitation and, on invoke(), runs one of five remote-invitation
 * handlers selected by kind.
 */
package io.agora.rtm.impl;

import io.agora.rtm.RemoteInvitation;

public final class RemoteInvitationRunner implements ri.a_2 {
    public final int kind;
    public final AgoraRtmHostApiImpl host;
    public final RemoteInvitation invitation;

    @Override
    public final Object invoke() {
        // Kinds 0 to 3 run received, failure, refused and accepted; 4 and any other value,
        // negatives included, run canceled, because the constructor does not check kind.
        switch (this.kind) {
            case 0: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.runRemoteReceived(host, invitation);
            }
            case 1: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.runRemoteFailure(host, invitation);
            }
            case 2: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.runRemoteRefused(host, invitation);
            }
            case 3: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.runRemoteAccepted(host, invitation);
            }
        }
        return AgoraRtmHostApiImpl$createCallEventListener$1.runRemoteCanceled(host, invitation);
    }

    /**
     * The fields are final, so the handler that runs is fixed at construction.
     */
    public RemoteInvitationRunner(AgoraRtmHostApiImpl host, RemoteInvitation remoteInvitation, int kind) {
        this.kind = kind;
        this.host = host;
        this.invitation = remoteInvitation;
    }
}
