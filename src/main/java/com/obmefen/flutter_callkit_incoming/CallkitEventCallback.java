/*
 * Callback contract for call actions, reporting an accept or decline event together with its
 * Bundle of data.
 */
package com.obmefen.flutter_callkit_incoming;

import android.os.Bundle;

public interface CallkitEventCallback {
    enum CallEvent {
        ACCEPT,
        DECLINE
    }

    void onCallEvent(CallEvent event, Bundle data);
}
