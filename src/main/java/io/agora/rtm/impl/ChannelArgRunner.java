/*
 * Holds a host and a channel id and, on invoke(), forwards them to one of six notification
 * handlers picked by kind. The constructor accepts any int, so callers must pass the kind that
 * matches the handler they want.
 */
package io.agora.rtm.impl;

public final class ChannelArgRunner implements ri.a_2 {
    public final int kind;
    public final String channelId;
    public final AgoraRtmHostApiImpl host;

    @Override
    public final Object invoke() {
        // Kinds 0 to 4 map to remote canceled, local refused, local canceled, local failure and
        // remote failure; 5, a negative number or any larger value falls through to remote
        // refused.
        switch (this.kind) {
            case 0: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.notifyRemoteCanceled(host, channelId);
            }
            case 1: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.notifyLocalRefused(host, channelId);
            }
            case 2: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.notifyLocalCanceled(host, channelId);
            }
            case 3: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.notifyLocalFailure(host, channelId);
            }
            case 4: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.notifyRemoteFailure(host, channelId);
            }
        }
        return AgoraRtmHostApiImpl$createCallEventListener$1.notifyRemoteRefused(host, channelId);
    }

    public ChannelArgRunner(AgoraRtmHostApiImpl host, String channelId, int kind) {
        this.kind = kind;
        this.host = host;
        this.channelId = channelId;
    }
}
