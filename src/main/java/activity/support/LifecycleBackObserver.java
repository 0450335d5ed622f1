/*
 * Keeps a navigation handler in step with a lifecycle. The handler is enabled on start, disabled
 * on stop, and on destroy it is removed from its dispatcher and this observer unregisters. close
 * detaches the observer but does not remove the handler.
 */
package activity.support;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleBackObserver implements LifecycleEventObserver, AutoCloseable {
    public final NavigationEventHandler handler;
    public final Lifecycle lifecycle;

    /**
     * The BackNavigationController argument is not stored.
     */
    public LifecycleBackObserver(NavigationEventHandler navigationEventHandler, BackNavigationController dispatcher, Lifecycle lifecycle) {
        this.handler = navigationEventHandler;
        this.lifecycle = lifecycle;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        lifecycleOwner.getClass();
        event.getClass();
        if (event == Lifecycle.Event.ON_START) {
            this.handler.setEnabled(true);
        } else if (event == Lifecycle.Event.ON_STOP) {
            this.handler.setEnabled(false);
        }
        // This check is separate from the start/stop chain. On destroy the handler is dropped and
        // the observer is unregistered, so no later events reach it.
        if (event == Lifecycle.Event.ON_DESTROY) {
            this.handler.remove();
            this.lifecycle.removeObserver(this);
        }
    }

    @Override
    public final void close() {
        this.lifecycle.removeObserver(this);
    }
}
