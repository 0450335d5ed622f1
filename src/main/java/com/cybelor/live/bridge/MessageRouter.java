/*
 * Dispatches incoming channel messages for the camera foreground host API to either the start or
 * the stop handler, chosen by the kind fixed at construction.
 */
package com.cybelor.live.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

public final class MessageRouter implements BasicMessageChannel.MessageHandler {

  public final int kind;
  public final CallCameraForegroundHostApi api;

  public MessageRouter(final CallCameraForegroundHostApi api, final int kind) {
    this.kind = kind;
    this.api = api;
  }

  @Override
  public void onMessage(final Object message, final BasicMessageChannel.Reply reply) {
    switch (kind) {
      case 0 -> CallCameraForegroundHostApi.Companion.handleStart(api, message, reply);
      // Any kind other than 0 routes to stop.
      default -> CallCameraForegroundHostApi.Companion.handleStop(api, message, reply);
    }
  }
}
