/*
 * Tracks the telephony call state: the constructor registers a call-state listener, publish turns
 * each change into a SystemCallStatus pushed through the callback API, and getSystemCallStatus
 * returns a snapshot on demand. Android 12 and later use TelephonyCallback, older versions
 * PhoneStateListener, and both need READ_PHONE_STATE. Without that permission or a
 * TelephonyManager, the status reads UNKNOWN with false. After dispose, changes are no longer
 * published and queries stop retrying registration.
 */
package com.cybelor.live.bridge;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import kotlin.Unit;

public final class SystemCallStateHostApiImpl implements SystemCallStateHostApi {
  private final Context context;
  private final TelephonyManager telephonyManager;
  private final SystemCallStateCallbackApi callbackApi;
  /**
   * Written from the listener callbacks and from queries; volatile so each thread sees the latest
   * value.
   */
  private volatile SystemCallState currentState;
  private volatile boolean listening;
  private volatile boolean disposed;
  private PhoneStateListener phoneStateListener;
  private TelephonyCallback telephonyCallback;

  public SystemCallStateHostApiImpl(
      final Context context, final SystemCallStateCallbackApi callbackApi) {
    this.context = context;
    this.callbackApi = callbackApi;
    final var systemService = context.getSystemService(Context.TELEPHONY_SERVICE);
    // A missing or unexpected service leaves the manager null, and registerListener then never
    // registers.
    this.telephonyManager = systemService instanceof TelephonyManager
        ? (TelephonyManager) systemService
        : null;
    this.currentState = SystemCallState.UNKNOWN;
    registerListener();
  }

  @Override
  public SystemCallStatus getSystemCallStatus() {
    // Retries registration on each query while not listening, so granting READ_PHONE_STATE after
    // construction starts tracking on the next call.
    if (!disposed && !listening) {
      registerListener();
    }
    return snapshot();
  }

  public void dispose() {
    disposed = true;
    listening = false;
    // On Android 12 and later only a TelephonyCallback can have been registered, so only that one
    // is removed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      final var callback = telephonyCallback;
      if (callback != null) {
        // The field is cleared before unregistering, so a second dispose does nothing more.
        telephonyCallback = null;
        try {
          final var manager = telephonyManager;
          if (manager != null) {
            manager.unregisterTelephonyCallback(callback);
          }
        } catch (final Throwable ignored) {
          // Errors while unregistering are ignored.
        }
      }
      return;
    }
    final var listener = phoneStateListener;
    if (listener != null) {
      phoneStateListener = null;
      try {
        final var manager = telephonyManager;
        if (manager != null) {
          manager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
      } catch (final Throwable ignored) {
        // Errors while unregistering are ignored.
      }
    }
  }

  private void registerListener() {
    final var manager = telephonyManager;
    if (manager == null || !hasReadPhoneStatePermission()) {
      return;
    }
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        class CallStateCallback extends TelephonyCallback
            implements TelephonyCallback.CallStateListener {
          @Override
          public void onCallStateChanged(final int state) {
            publish(state);
          }
        }
        final var cb = new CallStateCallback();
        // Call-state changes are delivered on the main thread executor.
        manager.registerTelephonyCallback(ContextCompat.getMainExecutor(context), cb);
        telephonyCallback = cb;
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        final var listener = new PhoneStateListener(ContextCompat.getMainExecutor(context)) {
          @Override
          public void onCallStateChanged(final int state, final String phoneNumber) {
            publish(state);
          }
        };
        manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        phoneStateListener = listener;
      } else {
        final var listener = new PhoneStateListener() {
          @Override
          public void onCallStateChanged(final int state, final String phoneNumber) {
            publish(state);
          }
        };
        manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        phoneStateListener = listener;
      }
      listening = true;
    } catch (final SecurityException ignored) {
      listening = false;
      telephonyCallback = null;
      phoneStateListener = null;
      currentState = SystemCallState.UNKNOWN;
    }
    if (listening) {
      // Seeds the state with the current call state, so a query before the first change event is
      // accurate.
      currentState = readCurrentCallState(manager);
    }
  }

  private boolean hasReadPhoneStatePermission() {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED;
  }

  private SystemCallState readCurrentCallState(final TelephonyManager manager) {
    try {
      return mapCallState(manager.getCallState());
    } catch (final Throwable e) {
      return SystemCallState.UNKNOWN;
    }
  }

  private void publish(final int state) {
    if (disposed) {
      return;
    }
    final var nextState = mapCallState(state);
    // Repeats of the same mapped state are dropped: IDLE then IDLE sends nothing, while IDLE then
    // RINGING sends one status.
    if (nextState == currentState) {
      return;
    }
    currentState = nextState;
    // The reply to this push is ignored.
    callbackApi.onSystemCallStatusChanged(snapshot(), result -> Unit.INSTANCE);
  }

  private SystemCallStatus snapshot() {
    // Reports UNKNOWN with false while unregistered or after the permission is revoked, even if a
    // state was recorded earlier.
    if (!listening || !hasReadPhoneStatePermission()) {
      return new SystemCallStatus(SystemCallState.UNKNOWN, false);
    }
    // An UNKNOWN state is read again from the manager, since the read in registerListener may have
    // failed.
    if (currentState == SystemCallState.UNKNOWN) {
      final var manager = telephonyManager;
      if (manager != null) {
        currentState = readCurrentCallState(manager);
      }
    }
    return new SystemCallStatus(currentState, true);
  }

  private SystemCallState mapCallState(final int state) {
    switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
        return SystemCallState.IDLE;
      case TelephonyManager.CALL_STATE_RINGING:
        return SystemCallState.RINGING;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        return SystemCallState.OFF_HOOK;
      // Any other integer becomes UNKNOWN.
      default:
        return SystemCallState.UNKNOWN;
    }
  }
}
