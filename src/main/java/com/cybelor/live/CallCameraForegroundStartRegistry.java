package com.cybelor.live;

import di.f0_2;
import di.o_2;
import di.p_2;

import ri.l_2;

/** Holds the pending callback of a call camera foreground service start. */
public final class CallCameraForegroundStartRegistry {

	public static final CallCameraForegroundStartRegistry INSTANCE =
		new CallCameraForegroundStartRegistry();

	private CallCameraForegroundStartRegistry() {}

	private static l_2 callback;

	/**
	 * Only one start can be pending: a second await replaces the earlier callback without ever
	 * answering it.
	 */
	public final synchronized void await(l_2 callback) {
		CallCameraForegroundStartRegistry.callback = callback;
	}

	public final synchronized void cancel() {
		callback = null;
	}

	/**
	 * Answers the pending callback at most once and then clears it; with nothing pending it does
	 * nothing.
	 */
	public final synchronized void succeed() {
		if (callback != null) {
			callback.invoke(new p_2(f0_2.a));
		}
		callback = null;
	}

	public final synchronized void fail(Throwable error) {
		if (callback != null) {
			callback.invoke(new p_2(new o_2(error)));
		}
		callback = null;
	}
}
