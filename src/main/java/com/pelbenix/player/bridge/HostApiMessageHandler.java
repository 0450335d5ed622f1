/*
 * Channel message handler that passes each incoming message, its reply and the stored api instance
 * to a PelbenixHostApi companion helper. Kind 0 goes to handlePlay and any other kind goes to
 * handleStop.
 */
package com.pelbenix.player.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

/** Forwards a channel message to the host API handler selected by kind. */
public final class HostApiMessageHandler implements BasicMessageChannel.MessageHandler {

    public final int kind;
    public final com.pelbenix.player.bridge.PelbenixHostApi api;

    public HostApiMessageHandler(com.pelbenix.player.bridge.PelbenixHostApi api, int kind) {
        this.kind = kind;
        this.api = api;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch (kind) {
            case 0:
                com.pelbenix.player.bridge.PelbenixHostApi.Companion.handlePlay(api, message, reply);
                return;
            default:
                com.pelbenix.player.bridge.PelbenixHostApi.Companion.handleStop(api, message, reply);
                return;
        }
    }
}
