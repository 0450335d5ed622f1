/*
 * Passes a Flutter channel message, its reply and the held api to handleStart when built with 0
 * and to handleStop for any other value, so one instance is needed per handler.
 */
package com.cybelor.live.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

public final class KeepAliveMessageHandler
        implements BasicMessageChannel.MessageHandler {

    // Selects which handler this instance forwards the message to.
    public final int $kind;

    public final KeepAliveHostApi api;

    public KeepAliveMessageHandler(KeepAliveHostApi apiImpl, int i) {
        this.$kind = i;
        this.api = apiImpl;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch ($kind) {
            case 0: {
                KeepAliveHostApi.Companion.handleStart(api, message, reply);
                break;
            }
            // Nonzero kinds all mean stop.
            default: {
                KeepAliveHostApi.Companion.handleStop(api, message, reply);
                break;
            }
        }
    }
}
