// Stand-in for the FaceUnity SDK logger (com.faceunity.core.utils.FULogger): writes to android.util.Log.
package com.faceunity.core.utils;

import android.util.Log;

public final class FULogger {
    private FULogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void t(String tag, String msg) {
        Log.v(tag, msg);
    }
}
