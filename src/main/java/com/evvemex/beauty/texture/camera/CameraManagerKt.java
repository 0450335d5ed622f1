/*
 * Top-level holder for a camera manager constant, with no methods.
 */
package com.evvemex.beauty.texture.camera;

public final class CameraManagerKt {
    /** 相机占用探测的延迟(毫秒)。 */
    private static final long BUSY_PROBE_DELAY_MS = 5000L;
}
