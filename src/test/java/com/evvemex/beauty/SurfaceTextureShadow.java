// Stand-in (test-scope Robolectric shadow) for android.graphics.SurfaceTexture: frame timestamps.
package com.evvemex.beauty;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceTexture;

/**
 * Frame timestamps for SurfaceTextures under Robolectric, where the native timestamp is always 0:
 * updateTexImage latches the current time as the frame's timestamp, as a camera frame carries its
 * capture time.
 */
@Implements(SurfaceTexture.class)
public class SurfaceTextureShadow extends ShadowSurfaceTexture {
    private long timestamp;

    @Implementation
    protected void updateTexImage() {
        timestamp = SystemClock.elapsedRealtimeNanos();
    }

    @Implementation
    protected long getTimestamp() {
        return timestamp;
    }
}
