/*
 * Lets Flutter start and stop KeepAliveService. Start sends a START intent with the title and
 * text, then answers the callback with success or with the thrown error. Stop asks the system to
 * stop that service.
 */
package com.cybelor.live.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cybelor.live.KeepAliveService;

import di.f0_2;
import di.o_2;
import di.p_2;

import ri.l_2;

public final class KeepAliveHostApiImpl implements KeepAliveHostApi {
	private final Context context;

	public KeepAliveHostApiImpl(Context context) {
		this.context = context;
	}

	@Override
	public void start(String title, String text, l_2 callback) {
		Context appContext = context;
		Intent intent = new Intent(appContext, KeepAliveService.class);
		intent.setAction("com.cybelor.live.keepalive.START");
		intent.putExtra("title", title);
		intent.putExtra("content", text);

		Object result;
		try {
			// From API 26 on, startForegroundService is used, which requires the service to enter
			// the foreground shortly after; older releases use startService.
			int sdkInt = Build.VERSION.SDK_INT;
			result = sdkInt >= Build.VERSION_CODES.O
				? appContext.startForegroundService(intent)
				: appContext.startService(intent);
		} catch (Throwable throwable) {
			// A throw from either start call is held as an o_2 rather than escaping, so the
			// callback is still answered.
			result = new o_2(throwable);
		}
		Throwable error = p_2.a(result);

		if (error == null) {
			ComponentName component = (ComponentName) result;
			p3.a_2.v(f0_2.a, callback);
		} else {
			p3.a_2.u(new o_2(error), callback);
		}
	}

	@Override
	public void stop() {
		Context appContext = context;
		appContext.stopService(new Intent(appContext, KeepAliveService.class));
	}
}
