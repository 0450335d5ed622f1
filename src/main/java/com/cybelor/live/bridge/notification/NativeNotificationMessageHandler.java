/*
 * Routes a message arriving on a Flutter BasicMessageChannel to one of three static handlers on
 * NativeNotificationHostApi.Companion, handing over the held api, the raw message and the reply.
 * The integer given at construction picks the handler: 0 goes to handleShowCustomNotification, 1
 * to handleCancel, and anything else to handleCancelAll.
 */
package com.cybelor.live.bridge.notification;

import io.flutter.plugin.common.BasicMessageChannel;

public final class NativeNotificationMessageHandler
        implements BasicMessageChannel.MessageHandler {

    // Selects which handler this instance forwards the message to.
    public final int $kind;

    public final NativeNotificationHostApi api;

    public NativeNotificationMessageHandler(NativeNotificationHostApi apiImpl,
                                            int i) {
        this.$kind = i;
        this.api = apiImpl;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch ($kind) {
            case 0: {
                NativeNotificationHostApi.Companion.handleShowCustomNotification(api, message, reply);
                break;
            }
            case 1: {
                NativeNotificationHostApi.Companion.handleCancel(api, message, reply);
                break;
            }
            default: {
                NativeNotificationHostApi.Companion.handleCancelAll(api, message, reply);
                break;
            }
        }
    }
}
