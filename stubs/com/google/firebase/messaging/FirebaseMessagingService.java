// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by Maven Central).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the intents that the messaging client delivers to the subclass: a message event becomes
 * onMessageReceived (its data: the string extras less the messaging keys), a new token onNewToken.
 * Each intent is handled on the main thread, then that start is stopped.
 */
public abstract class FirebaseMessagingService extends Service {
  public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
  public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
  public static final String EXTRA_TOKEN = "token";

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    if (intent != null) {
      if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
        onNewToken(intent.getStringExtra(EXTRA_TOKEN));
      } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
        onMessageReceived(new RemoteMessage(data(intent.getExtras())));
      }
    }
    stopSelfResult(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(final Intent intent) {
    return null;
  }

  public void onMessageReceived(final RemoteMessage message) {}

  private static Map<String, String> data(final Bundle extras) {
    final Map<String, String> data = new HashMap<>();
    if (extras != null) {
      for (final String key : extras.keySet()) {
        final Object value = extras.get(key);
        if (value instanceof String
            && !key.startsWith("google.")
            && !key.startsWith("gcm.")
            && !key.equals("from")
            && !key.equals("message_type")
            && !key.equals("collapse_key")) {
          data.put(key, (String) value);
        }
      }
    }
    return data;
  }

  public void onNewToken(final String token) {}
}
