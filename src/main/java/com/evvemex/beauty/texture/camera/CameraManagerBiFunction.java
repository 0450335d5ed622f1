/*
 * Two-argument callback bound to one CameraManager. Its fixed mode picks the routine: mode 0 takes
 * a Long and a Runnable and posts a preemption retry. Any other mode takes an Integer and a Long
 * and reports a scheduled retry.
 */
package com.evvemex.beauty.texture.camera;

import functions.BiValueFunction;

public final class CameraManagerBiFunction implements BiValueFunction {
    public final CameraManager manager;

    public CameraManagerBiFunction(CameraManager cameraManager, int mode) {
        this.mode = mode;
        this.manager = cameraManager;
    }

    public final int mode;

    @Override
    public final Object invoke(Object first, Object second) {
        // Arguments are cast without checks, so a wrong type throws ClassCastException and a null
        // boxed number throws NullPointerException on unboxing.
        switch (this.mode) {
            case 0:
                long value = (Long) first;
                Runnable task = (Runnable) second;
                return CameraManager.postPreemptionRetry(this.manager, value, task);
            default:
                int intValue = (Integer) first;
                long longValue = (Long) second;
                return CameraManager.onPreemptionRetryScheduled(this.manager, intValue, longValue);
        }
    }
}
