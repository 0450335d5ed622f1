/*
 * Routes a Flutter channel message, its reply and the held api to handleCheck when constructed
 * with 0, and to handleOpenDevelopmentSettings for any other value; nothing is decoded here.
 */
package com.cybelor.live.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

public final class EnvironmentGateMessageHandler
        implements BasicMessageChannel.MessageHandler {

    // Selects which handler this instance forwards the message to.
    public final int $kind;

    public final EnvironmentGateHostApi api;

    public EnvironmentGateMessageHandler(EnvironmentGateHostApi apiImpl, int i) {
        this.$kind = i;
        this.api = apiImpl;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch ($kind) {
            case 0: {
                EnvironmentGateHostApi.Companion.handleCheck(api, message, reply);
                break;
            }
            // Any nonzero kind, negatives included, lands here.
            default: {
                EnvironmentGateHostApi.Companion.handleOpenDevelopmentSettings(api, message, reply);
                break;
            }
        }
    }
}
