package net.garrimex.utils;

import android.os.SystemClock;

/** Lets a click through only when the last one let through is at least the given seconds ago. */
public final class FastClickValidator {
    private static long lastClickAt = -1;

    private FastClickValidator() {
    }

    public static synchronized boolean validate(float seconds) {
        long now = SystemClock.uptimeMillis();
        if (lastClickAt >= 0 && now - lastClickAt < seconds * 1000) {
            return false;
        }
        lastClickAt = now;
        return true;
    }
}
