/*
 * Adapts a channel reply to one of five callback-API reply handlers, chosen by a kind fixed at
 * construction, and passes on the caller's callback and the channel name.
 */
package com.cybelor.live.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

import ri.Function1;

public final class ReplyRouter implements BasicMessageChannel.Reply {
  public final int kind;
  public final Function1 callback;
  public final String channelName;

  public ReplyRouter(final Function1 callback, final String channelName, final int kind) {
    this.kind = kind;
    this.callback = callback;
    this.channelName = channelName;
  }

  @Override
  public final void reply(final Object reply) {
    switch (kind) {
      case 0 -> CallCameraForegroundCallbackApi.handleServiceInvalidated(callback, channelName, reply);
      case 1 -> CallNotificationCallbackApi.handleDeclineCall(callback, channelName, reply);
      case 2 -> CallNotificationCallbackApi.handleAcceptCall(callback, channelName, reply);
      case 3 -> KeepAliveCallbackApi.handleServiceInvalidatedReply(callback, channelName, reply);
      // Kind 4 and any other value not listed above go to the system call status handler.
      default -> SystemCallStateCallbackApi.handleStatusChanged(callback, channelName, reply);
    }
  }
}
