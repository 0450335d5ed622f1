/*
 * Holds a static check that reports evidence capture as interrupted when the camera state is BUSY,
 * LOST or STOPPED.
 */
package com.evvemex.beauty.texture.output;

import com.evvemex.beauty.FaceBeautyCameraState;

public final class RecordingCoordinatorKt {
    public static final boolean evidenceCaptureInterrupted(FaceBeautyCameraState state) {
        return state == FaceBeautyCameraState.BUSY
                || state == FaceBeautyCameraState.LOST
                || state == FaceBeautyCameraState.STOPPED;
    }
}
