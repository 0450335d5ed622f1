/*
 * Lifecycle observer whose behavior depends on kind. Kind 0 cancels pending input events on the
 * activity's decor view when the activity stops. Kind 1 forwards every event to
 * ComponentActivity.handleLifecycle. Any other kind copies start and stop into a StateTracker's
 * active flag.
 */
package activity.support;

import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import state.StateTracker;

public final class InsetRefreshTask implements LifecycleEventObserver {
    public final int kind;
    public final Object target;

    public InsetRefreshTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ComponentActivity componentActivity = (ComponentActivity) target;
                // These getClass() calls act as null checks on the owner and the event.
                lifecycleOwner.getClass();
                event.getClass();
                if (event == Lifecycle.Event.ON_STOP) {
                    Window window = componentActivity.getWindow();
                    if (window != null) {
                        // peekDecorView does not create a decor view, so a window that never built
                        // one is left alone instead of getting a new view just to cancel events.
                        View decorView = window.peekDecorView();
                        if (decorView != null) {
                            decorView.cancelPendingInputEvents();
                        }
                    }
                }
                return;
            case 1:
                ComponentActivity.handleLifecycle((ComponentActivity) target, lifecycleOwner, event);
                return;
            default:
                StateTracker stateTracker = (StateTracker) target;
                stateTracker.getClass();
                lifecycleOwner.getClass();
                event.getClass();
                // Only ON_START and ON_STOP change the flag, so active is true between them. Every
                // other event leaves it unchanged.
                if (event == Lifecycle.Event.ON_START) {
                    stateTracker.active = true;
                    return;
                } else if (event == Lifecycle.Event.ON_STOP) {
                    stateTracker.active = false;
                    return;
                } else {
                    return;
                }
        }
    }
}
