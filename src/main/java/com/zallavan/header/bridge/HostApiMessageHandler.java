/*
 * Channel message handler that passes each incoming message and its reply to one of two
 * EveHeaderHostApi dispatch routines, chosen by the handlerIndex fixed at construction.
 */
package com.zallavan.header.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

public final class HostApiMessageHandler implements BasicMessageChannel.MessageHandler {
    public final int handlerIndex;
    public final EveHeaderHostApi api;

    public HostApiMessageHandler(EveHeaderHostApi api, int handlerIndex) {
        this.handlerIndex = handlerIndex;
        this.api = api;
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // Selects which host API call this handler forwards to.
        switch (handlerIndex) {
            case 0:
                EveHeaderHostApi.Companion.handleGetHeaderInfo(api, message, reply);
                return;
            // Every non-zero index, including negative ones, is routed to handleHeaderRequest.
            default:
                EveHeaderHostApi.Companion.handleHeaderRequest(api, message, reply);
                return;
        }
    }
}
