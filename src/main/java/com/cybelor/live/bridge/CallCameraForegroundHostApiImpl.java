package com.cybelor.live.bridge;

import android.content.Context;

import com.cybelor.live.CallCameraForegroundService;
import com.cybelor.live.CallCameraForegroundStartRegistry;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import p3.HashCombiner;

/**
 * Implements the camera foreground host bridge contract with Android permission checks and service
 * lifecycle control.
 *
 * <p>[context] is used for service intents; [isHostVisible] guards against background starts and
 * [onInvalidated] is registered as the start registry's invalidation listener until [detach] is
 * called.
 */
public final class CallCameraForegroundHostApiImpl implements CallCameraForegroundHostApi {
  private final Context context;
  private final Function0<Boolean> isHostVisible;

  public CallCameraForegroundHostApiImpl(
      final Context context,
      final Function0<Boolean> isHostVisible,
      final Function0<Unit> onInvalidated) {
    this.context = context;
    this.isHostVisible = isHostVisible;
    // Registered on the shared registry singleton; detach sets it back to null.
    CallCameraForegroundStartRegistry.INSTANCE.setInvalidationListener(onInvalidated);
  }

  @Override
  public void start(final Function1 callback) {
    final var registry = CallCameraForegroundStartRegistry.INSTANCE;
    final var service = CallCameraForegroundService.Companion;
    // Already running: reply success at once and do not start a second time.
    if (registry.isRunning()) {
      HashCombiner.replySuccess(Unit.INSTANCE, callback);
      return;
    }
    // Permission is checked before visibility, so a hidden host without permissions gets the
    // permission error.
    if (!service.hasCameraAndMicPermission(context)) {
      HashCombiner.replyFailure(
          new IllegalStateException("Camera or microphone permission is not granted"), callback);
      return;
    }
    if (!isHostVisible.invoke()) {
      HashCombiner.replyFailure(new IllegalStateException("Host activity is not visible"), callback);
      return;
    }
    // The callback is handed to the registry before startService. From here on, this method never
    // replies itself; a start failure goes to registry.fail.
    registry.await(callback);
    // Any throwable from startService fails the pending start, instead of escaping to the channel
    // handler.
    try {
      context.startService(service.intent(context));
    } catch (final Throwable e) {
      registry.fail(e);
    }
  }

  @Override
  public void stop() {
    CallCameraForegroundStartRegistry.INSTANCE.markStopped(false);
    final var intent = CallCameraForegroundService.Companion.intent(context);
    context.stopService(intent);
  }

  /** Removes the invalidation listener registered in the constructor. */
  public void detach() {
    CallCameraForegroundStartRegistry.INSTANCE.setInvalidationListener(null);
  }
}
