/*
 * Packs one of three deferred jobs into a Runnable: loading an avatar icon, running an environment
 * check, or delivering that check's result. The kind picks the job and fixes how target and
 * argument are cast.
 */
package com.cybelor.live.bridge;

import ri.l_2;

public final class CallbackRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public final Object argument;

	public CallbackRunnable(int kind, Object target, Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				CallNotificationHostApiImpl.invokeLoadAvatarIconAsync(
					(CallNotificationHostApiImpl) target,
					(CallNotificationHostApiImpl.NotificationPayload) argument
				);
				return;
			case 1:
				EnvironmentGateHostApiImpl.runCheck(
					(EnvironmentGateHostApiImpl) target,
					(l_2) argument
				);
				return;
			// Any kind other than 0 or 1 lands here, and the fields swap roles: target is the
			// callback and argument is the result.
			default:
				EnvironmentGateHostApiImpl.deliverCheckResult(
					(l_2) target,
					(EnvironmentCheckResult) argument
				);
		}
	}
}
