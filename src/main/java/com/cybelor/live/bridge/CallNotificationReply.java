/*
 * Forwards a Flutter channel reply for a call notification, with its key and callback, to the
 * decline or accept handler picked by the kind given at construction.
 */
package com.cybelor.live.bridge;

import io.flutter.plugin.common.BasicMessageChannel;

import ri.l_2;

public final class CallNotificationReply implements BasicMessageChannel.Reply {
	public final int kind;
	public final l_2 callback;
	public final String key;

	public CallNotificationReply(l_2 callback, String key, int kind) {
		this.kind = kind;
		this.callback = callback;
		this.key = key;
	}

	@Override
	public final void reply(Object message) {
		// Kind 0 selects decline; any other value selects accept.
		switch (kind) {
			case 0:
				CallNotificationCallbackApi.invokeDeclineCall(callback, key, message);
				return;
			default:
				CallNotificationCallbackApi.invokeAcceptCall(callback, key, message);
				return;
		}
	}
}
