/*
 * Routes each message arriving on a Flutter BasicMessageChannel to one host API handler, chosen by
 * the opcode fixed at construction. One instance exists per operation and all share an api object.
 * onMessage passes that api, the raw message and the reply object to the matching static handler
 * on AgoraRtmHostApi.Companion and then returns, leaving the reply to that handler.
 */
package io.agora.rtm.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

public final class AgoraRtmHostApiMessageHandler implements BasicMessageChannel.MessageHandler {
    // Selects which host API handler this instance dispatches to
    public final int opcode;
    /**
     * Passed unchanged as the first argument to whichever handler the opcode selects.
     */
    public final AgoraRtmHostApi api;

    public AgoraRtmHostApiMessageHandler(AgoraRtmHostApi api, int opcode) {
        this.opcode = opcode;
        this.api = api;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch (this.opcode) {
            case 0:
                AgoraRtmHostApi.Companion.handleRejectCallInvite
                        (this.api, message, reply);
                return;
            case 1:
                AgoraRtmHostApi.Companion.handleInitialize
                        (this.api, message, reply);
                return;
            case 2:
                AgoraRtmHostApi.Companion.handleRelease
                        (this.api, message, reply);
                return;
            case 3:
                AgoraRtmHostApi.Companion.handleLogin
                        (this.api, message, reply);
                return;
            case 4:
                AgoraRtmHostApi.Companion.handleLogout
                        (this.api, message, reply);
                return;
            case 5:
                AgoraRtmHostApi.Companion.handleSendCallInvite
                        (this.api, message, reply);
                return;
            case 6:
                AgoraRtmHostApi.Companion.handleCancelCallInvite
                        (this.api, message, reply);
                return;
            // Every opcode outside 0 to 6 ends up here, so 7, a negative value and any larger
            // value all run the accept-call-invite handler.
            default:
                AgoraRtmHostApi.Companion.handleAcceptCallInvite
                        (this.api, message, reply);
        }
    }
}
