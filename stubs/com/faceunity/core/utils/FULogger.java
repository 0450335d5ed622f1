package com.faceunity.core.utils;

// Stand-in for the FaceUnity SDK (not served by any registry): logger levels, and the log calls
// of app/support/ResourceUtils (to android.util.Log).
public final class FULogger {
    private FULogger() {
    }

    public enum LogLevel { ERROR, OFF }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void t(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
