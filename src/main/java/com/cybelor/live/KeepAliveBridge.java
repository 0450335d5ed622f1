/*
 * Forwards keep-alive service events and request-activity queries from one shared instance to a
 * single process-wide listener that callers install with setListener. Each forwarding method reads
 * the volatile field once into a local, so a concurrent setListener(null) cannot cause a null
 * dereference between the check and the call.
 */
package com.cybelor.live;

public final class KeepAliveBridge {

  public static final KeepAliveBridge INSTANCE = new KeepAliveBridge();
  private static volatile Listener listener;

  public interface Listener {
    boolean isRequestActive(int requestId);

    void onServiceActive(int requestId);

    void onServiceInvalidated(int requestId);
  }

  private KeepAliveBridge() {}

  public static void setListener(final Listener listener) {
    KeepAliveBridge.listener = listener;
  }

  public final boolean isRequestActive(final int requestId) {
    final var listener = KeepAliveBridge.listener;
    // With no listener installed, every request counts as inactive.
    return listener != null ? listener.isRequestActive(requestId) : false;
  }

  public final void onServiceActive(final int requestId) {
    final var listener = KeepAliveBridge.listener;
    if (listener != null) {
      listener.onServiceActive(requestId);
    }
  }

  public final void onServiceInvalidated(final int requestId) {
    final var listener = KeepAliveBridge.listener;
    if (listener != null) {
      listener.onServiceInvalidated(requestId);
    }
  }
}
