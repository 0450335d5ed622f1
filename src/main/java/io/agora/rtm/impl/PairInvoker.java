/*
 * Holds a host and two ids and, on invoke(), calls the invite-accepted handler for kind 0 or the
 * remote-received handler for any other kind.
 */
package io.agora.rtm.impl;

public final class PairInvoker implements ri.a_2 {
    public final int kind;
    public final String channelId;
    public final String targetAgentId;
    public final AgoraRtmHostApiImpl host;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.notifyInviteAccepted(host, targetAgentId, channelId);
            }
        }
        return AgoraRtmHostApiImpl$createCallEventListener$1.notifyRemoteReceived(host, targetAgentId, channelId);
    }

    /**
     * Both ids are Strings, so swapping the arguments still compiles but sends each id to the
     * other parameter.
     */
    public PairInvoker(AgoraRtmHostApiImpl host, String targetAgentId, String channelId, int kind) {
        this.kind = kind;
        this.host = host;
        this.targetAgentId = targetAgentId;
        this.channelId = channelId;
    }
}
