package com.cybelor.live;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import p3.HashCombiner;

/** Holds the pending callback of a call camera foreground service start. */
public final class CallCameraForegroundStartRegistry {

	public static final CallCameraForegroundStartRegistry INSTANCE =
		new CallCameraForegroundStartRegistry();

	private CallCameraForegroundStartRegistry() {}

	private static Function1 callback;

	/** Set once the service is in the foreground, cleared when it stops. */
	private static boolean running;

	/** Told when the running service goes away without a stop from Dart. */
	private static Function0<Unit> invalidationListener;

	/**
	 * Only one start can be pending: a second await replaces the earlier callback without ever
	 * answering it.
	 */
	public static synchronized void await(Function1 callback) {
		CallCameraForegroundStartRegistry.callback = callback;
	}

	public static synchronized void cancel() {
		callback = null;
	}

	/**
	 * Answers the pending callback at most once and then clears it; with nothing pending it does
	 * nothing.
	 */
	public static synchronized void succeed() {
		running = true;
		if (callback != null) {
			HashCombiner.replySuccess(Unit.INSTANCE, callback);
		}
		callback = null;
	}

	public static synchronized void fail(Throwable error) {
		if (callback != null) {
			HashCombiner.replyFailure(error, callback);
		}
		callback = null;
	}

	public static synchronized boolean isRunning() {
		return running;
	}

	public static synchronized void setInvalidationListener(Function0<Unit> listener) {
		invalidationListener = listener;
	}

	/** Clears running; the listener hears of it only when asked and the service was running. */
	public static void markStopped(boolean notifyListener) {
		final Function0<Unit> listener;
		synchronized (CallCameraForegroundStartRegistry.class) {
			listener = notifyListener && running ? invalidationListener : null;
			running = false;
		}
		if (listener != null) {
			listener.invoke();
		}
	}
}
