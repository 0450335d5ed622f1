/*
 * Pairs a Surface with the action that returns it to its owner, and runs that action at most once.
 */
package com.evvemex.beauty.texture.camera;

import android.view.Surface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CameraSurfaceLease {
    private final Surface surface;
    private final Function0<Unit> onRelease;
    private final AtomicBoolean released = new AtomicBoolean(false);

    public CameraSurfaceLease(Surface surface, Function0<Unit> onRelease) {
        this.surface = Objects.requireNonNull(surface);
        this.onRelease = Objects.requireNonNull(onRelease);
    }

    public Surface getSurface() {
        return surface;
    }

    public void release() {
        // compareAndSet lets exactly one of several repeated or concurrent calls win; later calls
        // do nothing.
        if (released.compareAndSet(false, true)) {
            onRelease.invoke();
        }
    }
}
