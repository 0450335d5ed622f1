package com.evvemex.beauty.ui.utils;

/**
 * Device performance level for the FaceUnity presets: 2 high, 1 mid, 0 low. The level is judged
 * once per process from the processor count and the heap limit, and cached.
 */
public final class FuDeviceUtils {
    public static final int DEVICE_LEVEL_HIGH = 2;
    public static final int DEVICE_LEVEL_MID = 1;
    public static final int DEVICE_LEVEL_LOW = 0;
    /**
     * Nothing judged yet. FaceBeautySdkState takes any cached value above -100 as resolved.
     */
    public static final int DEVICE_LEVEL_UNKNOWN = -100;

    private static volatile int cachedLevel = DEVICE_LEVEL_UNKNOWN;

    private FuDeviceUtils() {
    }

    public static int getCacheDeviceLevel() {
        return cachedLevel;
    }

    public static int judgeDeviceLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        long heapMb = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
        int level;
        if (cores >= 8 && heapMb >= 256) {
            level = DEVICE_LEVEL_HIGH;
        } else if (cores >= 4 && heapMb >= 128) {
            level = DEVICE_LEVEL_MID;
        } else {
            level = DEVICE_LEVEL_LOW;
        }
        cachedLevel = level;
        return level;
    }
}
