/*
 * Routes a message from a Flutter BasicMessageChannel to one of three static handlers on
 * CallNotificationHostApi.Companion, handing over the held api, the raw message and the reply
 * unchanged. The integer given at construction picks the handler: 0 for
 * handleShowCallNotification, 1 for handleUpdateUserDetail.
 */
package com.cybelor.live.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

public final class CallNotificationMessageHandler
        implements BasicMessageChannel.MessageHandler {

    // Selects which handler this instance forwards the message to.
    public final int $kind;

    public final CallNotificationHostApi api;

    public CallNotificationMessageHandler(CallNotificationHostApi apiImpl, int i) {
        this.$kind = i;
        this.api = apiImpl;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch ($kind) {
            case 0: {
                CallNotificationHostApi.Companion.handleShowCallNotification(api, message, reply);
                break;
            }
            case 1: {
                CallNotificationHostApi.Companion.handleUpdateUserDetail(api, message, reply);
                break;
            }
            // Every other value, negatives included, reaches handleCancelCallNotification.
            default: {
                CallNotificationHostApi.Companion.handleCancelCallNotification(api, message, reply);
                break;
            }
        }
    }
}
