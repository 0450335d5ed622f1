/*
 * Holds process-wide flags for the beauty SDK lifecycle and the device performance level. The
 * flags are volatile fields with plain getters and setters, with no ordering between them. The
 * device level starts at a sentinel and is first filled from a cached value. If that value is
 * unusable, resolveDeviceLevel hands back a provisional -1 and starts a single background thread
 * that measures the level and then calls every queued callback.
 */
package com.evvemex.beauty;

import com.evvemex.beauty.ui.utils.FuDeviceUtils;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import java.util.List;

public final class FaceBeautySdkState {
    public static final FaceBeautySdkState INSTANCE = new FaceBeautySdkState();
    /**
     * Marks a level never read. Because a real level replaces it, the fast path in
     * prepareDeviceLevel can skip the lock.
     */
    private static final int UNINITIALIZED_DEVICE_LEVEL = Integer.MIN_VALUE;

    private static volatile boolean isAiModelLoaded;
    private static volatile boolean isSdkReady;
    private static volatile boolean isSdkRegistering;
    private static volatile boolean isAiModelLoading;
    private static volatile boolean isFaceDetectionFailed;
    private static volatile int deviceLevel = UNINITIALIZED_DEVICE_LEVEL;
    private static volatile boolean isDeviceLevelResolved;
    /**
     * Not volatile: it is only read and written while holding the lock on INSTANCE.
     */
    private static boolean isDeviceLevelResolutionInFlight;
    /**
     * Guarded by the lock on INSTANCE. It holds callbacks waiting on a single in-flight
     * measurement.
     */
    private static final List<Function1<? super Integer, Unit>> pendingDeviceLevelCallbacks = new ArrayList<>();

    private FaceBeautySdkState() {}

    public boolean isAiModelLoaded() {
        return isAiModelLoaded;
    }

    public void setAiModelLoaded(boolean value) {
        isAiModelLoaded = value;
    }

    public boolean isSdkReady() {
        return isSdkReady;
    }

    public void setSdkReady(boolean value) {
        isSdkReady = value;
    }

    public boolean isSdkRegistering() {
        return isSdkRegistering;
    }

    public void setSdkRegistering(boolean value) {
        isSdkRegistering = value;
    }

    public boolean isAiModelLoading() {
        return isAiModelLoading;
    }

    public void setAiModelLoading(boolean value) {
        isAiModelLoading = value;
    }

    public boolean isFaceDetectionFailed() {
        return isFaceDetectionFailed;
    }

    public void setFaceDetectionFailed(boolean value) {
        isFaceDetectionFailed = value;
    }

    public int getDeviceLevel() {
        return deviceLevel;
    }

    public int prepareDeviceLevel() {
        int current = deviceLevel;
        if (current != UNINITIALIZED_DEVICE_LEVEL) {
            return current;
        }

        synchronized (this) {
            if (deviceLevel == UNINITIALIZED_DEVICE_LEVEL) {
                int cachedLevel = FuDeviceUtils.getCacheDeviceLevel();
                // A cached value above -100 counts as a resolved level. Example: a cached -200
                // leaves the state unresolved and stores -1 as a provisional level.
                isDeviceLevelResolved = cachedLevel > -100;
                deviceLevel = isDeviceLevelResolved ? cachedLevel : -1;
            }
            return deviceLevel;
        }
    }

    /**
     * Returns at once, either with the resolved level or with the provisional one. In the
     * provisional case onResolved is queued and fires later on the background thread. Concurrent
     * callers share one measurement thread.
     */
    public int resolveDeviceLevel(final Function1<? super Integer, Unit> onResolved) {
        final int initialLevel = prepareDeviceLevel();
        if (isDeviceLevelResolved) {
            return initialLevel;
        }

        boolean shouldStartThread = false;
        synchronized (this) {
            // Re-checked under the lock, because a background resolution may have finished since
            // the unlocked check.
            if (isDeviceLevelResolved) {
                return deviceLevel;
            }
            pendingDeviceLevelCallbacks.add(onResolved);
            if (!isDeviceLevelResolutionInFlight) {
                isDeviceLevelResolutionInFlight = true;
                shouldStartThread = true;
            }
        }

        if (shouldStartThread) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            resolveDeviceLevelInBackground();
                        }
                    },
                    "FaceBeautyDeviceLevel").start();
        }
        return initialLevel;
    }

    private static void resolveDeviceLevelInBackground() {
        int level;
        try {
            level = FuDeviceUtils.judgeDeviceLevel();
        } catch (Throwable e) {
            // Pending callbacks are dropped when the level cannot be determined.
            synchronized (INSTANCE) {
                // The in-flight flag is cleared while the resolved flag stays false, so the next
                // resolveDeviceLevel call starts a new attempt.
                isDeviceLevelResolutionInFlight = false;
                pendingDeviceLevelCallbacks.clear();
            }
            // The rethrow ends the background thread with the error.
            throw e;
        }
        List<Function1<? super Integer, Unit>> callbacks;
        synchronized (INSTANCE) {
            isDeviceLevelResolutionInFlight = false;
            deviceLevel = level;
            isDeviceLevelResolved = true;
            // The callbacks are copied and the list cleared under the lock, then run outside it,
            // so a callback can call back into this class without deadlocking.
            callbacks = new ArrayList<>(pendingDeviceLevelCallbacks);
            pendingDeviceLevelCallbacks.clear();
        }

        for (Function1<? super Integer, Unit> callback : callbacks) {
            // Callbacks run on the background thread, not on the caller's thread.
            callback.invoke(level);
        }
    }
}
