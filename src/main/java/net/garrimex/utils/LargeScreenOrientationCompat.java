package net.garrimex.utils;

import android.app.Activity;
import android.os.Build;

public final class LargeScreenOrientationCompat {
    private LargeScreenOrientationCompat() {
    }

    /** From Android 16 the system ignores orientation locks on screens 600dp wide and more. */
    public static boolean ignoresOrientationRestrictions(Activity activity) {
        return Build.VERSION.SDK_INT >= 36
                && activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
