/*
 * Routes each incoming Flutter channel message to the host API's start or stop handler, picked by
 * the kind fixed at construction, so one class serves both channels.
 */
package com.cybelor.live.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

public final class CallCameraForegroundMessageHandler implements BasicMessageChannel.MessageHandler {
	public final int kind;
	public final CallCameraForegroundHostApi api;

	public CallCameraForegroundMessageHandler(CallCameraForegroundHostApi api, int kind) {
		this.kind = kind;
		this.api = api;
	}

	@Override
	public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
		// Kind 0 means start; every other value, not only 1, means stop.
		switch (kind) {
			case 0:
				CallCameraForegroundHostApi.Companion.invokeStart(api, message, reply);
				return;
			default:
				CallCameraForegroundHostApi.Companion.invokeStop(api, message, reply);
				return;
		}
	}
}
