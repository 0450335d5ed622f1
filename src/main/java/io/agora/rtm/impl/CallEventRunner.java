/*
 * Holds a host, a channel id and one invitation, and on invoke() hands them to the local or remote
 * accepted handler. The constructor used fixes kind, and kind decides how the untyped invitation
 * field is cast, so the two always match.
 */
package io.agora.rtm.impl;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

public final class CallEventRunner implements ri.a_2 {
    public final Object invitation;
    public final AgoraRtmHostApiImpl host;
    public final int kind;
    public final String channelId;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.notifyLocalAccepted(host, (LocalInvitation) invitation, channelId);
            }
        }
        // Kind 1 lands here; in this call channelId comes before the invitation, the reverse of
        // the local handler's argument order.
        return AgoraRtmHostApiImpl$createCallEventListener$1.notifyRemoteAccepted(host, channelId, (RemoteInvitation) invitation);
    }

    public CallEventRunner(AgoraRtmHostApiImpl host, String channelId, RemoteInvitation remoteInvitation) {
        this.kind = 1;
        this.host = host;
        this.channelId = channelId;
        this.invitation = remoteInvitation;
    }

    public CallEventRunner(AgoraRtmHostApiImpl host, LocalInvitation localInvitation, String channelId) {
        this.kind = 0;
        this.host = host;
        this.invitation = localInvitation;
        this.channelId = channelId;
    }
}
