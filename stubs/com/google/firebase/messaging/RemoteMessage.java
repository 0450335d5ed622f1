// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by Maven Central).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A downstream message and its data payload. */
public final class RemoteMessage {
  private final Map<String, String> data;

  public RemoteMessage(final Map<String, String> data) {
    this.data = Collections.unmodifiableMap(new HashMap<>(data));
  }

  public Map<String, String> getData() {
    return data;
  }
}
