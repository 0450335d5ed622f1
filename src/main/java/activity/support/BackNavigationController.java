/*
 * Coordinates back handling for a component through a lazily created BackCallbackHolder, whose
 * BackDispatcher receives both callbacks and platform dispatchers. addCallback links each
 * callback's handler to a lifecycle through LifecycleBackObserver. As a result, the handler is
 * enabled only between start and stop and is removed on destroy. registerOnBackInvokedCallbacks
 * connects a platform OnBackInvokedDispatcher to that same dispatcher through two PlatformCallback
 * wrappers.
 */
package activity.support;

import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import lazyinit.LazyValue;

import navevent.BackDispatcher;
import navevent.HandlerStack;
import navevent.PlatformCallback;

import app.camera.FunctionAdapter;

public final class BackNavigationController {
    public final Runnable onBackPressedRunnable;
    /**
     * The holder and its dispatcher are created on the first getBackDispatcher call, not at
     * construction.
     */
    public final LazyValue onBackPressedCallbackController;

    public BackNavigationController() {
        this(null);
    }

    public BackNavigationController(Runnable runnable) {
        this.onBackPressedRunnable = runnable;
        this.onBackPressedCallbackController = new LazyValue(new FunctionAdapter(this, 4));
    }

    public final void addCallback(LifecycleOwner lifecycleOwner, OnBackPressedCallback onBackPressedCallback) {
        onBackPressedCallback.getClass();
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        // A destroyed lifecycle sends no further events, so a handler registered now would never
        // be enabled or removed. The call returns early instead.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        NavigationEventHandler handler = onBackPressedCallback.createNavigationEventHandler$activity(new OnBackPressedCallbackInfo(lifecycleOwner, onBackPressedCallback));
        // The handler starts disabled. The observer added below gets the lifecycle's catch-up
        // events and enables it once the lifecycle reaches STARTED.
        handler.setEnabled(false);
        BackDispatcher dispatcher = getBackDispatcher().callbackDispatcher;
        dispatcher.getClass();
        // A handler already in registeredHandlers is not pushed onto the stack again, but a new
        // observer is still attached below.
        if (dispatcher.registeredHandlers.add(handler)) {
            HandlerStack handlerStack = dispatcher.handlerStack;
            handlerStack.getClass();
            if (handler.dispatcher != null) {
                okhttp3.a_2.h(handler, "Handler '", "' is already registered with a dispatcher");
                return;
            }
            // addFirst places the newest handler at the front of the stack before refresh runs.
            handlerStack.handlers.addFirst(handler);
            handler.dispatcher = dispatcher;
            handlerStack.refresh();
        }
        LifecycleBackObserver observer = new LifecycleBackObserver(handler, this, lifecycle);
        lifecycle.addObserver(observer);
        // Registering the observer as a closeable on the callback lets the callback detach it from
        // the lifecycle by calling close.
        onBackPressedCallback.addCloseable$activity(observer);
    }

    public final void cancelPending() {
        getBackDispatcher().cancel();
    }

    public final BackCallbackHolder getBackDispatcher() {
        return (BackCallbackHolder) this.onBackPressedCallbackController.getValue();
    }

    public final void registerOnBackInvokedCallbacks(OnBackInvokedDispatcher onBackInvokedDispatcher) {
        BackDispatcher backCallbackList = getBackDispatcher().callbackDispatcher;
        PlatformCallback platformCallback = new PlatformCallback(onBackInvokedDispatcher, 0);
        backCallbackList.registerCallback(platformCallback, 1);
        BackDispatcher backCallbackList2 = getBackDispatcher().callbackDispatcher;
        PlatformCallback platformCallback2 = new PlatformCallback(onBackInvokedDispatcher, 1000000);
        backCallbackList2.registerCallback(platformCallback2, 0);
    }
}
