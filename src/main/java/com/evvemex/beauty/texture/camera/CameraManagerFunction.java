/*
 * One-argument callback bound to one CameraManager. Mode 0 cancels a preemption retry for the
 * given Runnable, and any other mode reports exhausted retries for a Long value.
 */
package com.evvemex.beauty.texture.camera;

import functions.Function1;

public final class CameraManagerFunction implements Function1 {
    public final int mode;
    public final CameraManager manager;

    public CameraManagerFunction(CameraManager cameraManager, int mode) {
        this.mode = mode;
        this.manager = cameraManager;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.mode) {
            case 0:
                return CameraManager.cancelPreemptionRetry(this.manager, (Runnable) arg);
            default:
                long value = (Long) arg;
                return CameraManager.onPreemptionRetriesExhausted(this.manager, value);
        }
    }
}
