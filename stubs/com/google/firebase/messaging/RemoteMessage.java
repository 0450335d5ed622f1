// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by Maven Central).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A downstream message: its data payload is the string extras less the messaging keys. */
public final class RemoteMessage {
  private final Bundle bundle;
  private Map<String, String> data;

  public RemoteMessage(final Bundle bundle) {
    this.bundle = bundle != null ? bundle : new Bundle();
  }

  public Map<String, String> getData() {
    if (data == null) {
      final Map<String, String> map = new HashMap<>();
      for (final String key : bundle.keySet()) {
        final Object value = bundle.get(key);
        if (value instanceof String
            && !key.startsWith("google.")
            && !key.startsWith("gcm.")
            && !key.equals("from")
            && !key.equals("message_type")
            && !key.equals("collapse_key")) {
          map.put(key, (String) value);
        }
      }
      data = Collections.unmodifiableMap(map);
    }
    return data;
  }
}
