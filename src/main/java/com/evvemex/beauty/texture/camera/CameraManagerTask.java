/*
 * Runnable bound to one CameraManager that calls one of its static routines when run. Mode is
 * fixed at construction, so one instance always runs the same routine.
 */
package com.evvemex.beauty.texture.camera;

/** 在 CameraManager 上执行的任务：mode 0 为零帧重试，其余为占用探测。 */
public final class CameraManagerTask implements Runnable {
    public final int mode;
    public final CameraManager manager;

    public CameraManagerTask(CameraManager cameraManager, int mode) {
        this.mode = mode;
        this.manager = cameraManager;
    }

    @Override
    public final void run() {
        // Any mode other than 0, negative values included, runs the busy probe.
        switch (this.mode) {
            case 0:
                CameraManager.runZeroFrameRetry(this.manager);
                return;
            default:
                CameraManager.runBusyProbe(this.manager);
                return;
        }
    }
}
