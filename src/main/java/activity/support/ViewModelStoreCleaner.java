/*
 * One-shot lifecycle observer: the first event it receives, of any type, makes sure the activity's
 * view model store exists. It then unregisters itself, so later events never reach it.
 */
package activity.support;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ViewModelStoreCleaner implements LifecycleEventObserver {
    public final ComponentActivity owner;

    public ViewModelStoreCleaner(ComponentActivity componentActivity) {
        this.owner = componentActivity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        lifecycleOwner.getClass();
        event.getClass();
        ComponentActivity owner = this.owner;
        ComponentActivity._access$ensureViewModelStore(owner);
        owner.getLifecycle().removeObserver(this);
    }
}
