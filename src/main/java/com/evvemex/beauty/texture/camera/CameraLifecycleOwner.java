/*
 * Gives camera use cases a lifecycle that is driven by hand rather than by a screen. It starts in
 * CREATED, start() raises it to RESUMED, stop() lowers it back to CREATED, and destroy() ends it
 * for good.
 */
package com.evvemex.beauty.texture.camera;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public final class CameraLifecycleOwner implements LifecycleOwner {
    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    public CameraLifecycleOwner() {
        registry.setCurrentState(Lifecycle.State.CREATED);
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    public void start() {
        // The state steps through STARTED on the way up, as stop() does on the way down.
        registry.setCurrentState(Lifecycle.State.STARTED);
        registry.setCurrentState(Lifecycle.State.RESUMED);
    }

    public void stop() {
        registry.setCurrentState(Lifecycle.State.STARTED);
        registry.setCurrentState(Lifecycle.State.CREATED);
    }

    public void destroy() {
        registry.setCurrentState(Lifecycle.State.DESTROYED);
    }
}
