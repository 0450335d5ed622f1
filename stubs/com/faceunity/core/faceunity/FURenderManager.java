package com.faceunity.core.faceunity;

import android.content.Context;

import com.faceunity.core.callback.OperateCallback;
import com.faceunity.core.utils.FULogger;

// Stand-in for the FaceUnity SDK (not served by any registry): licence registration. It always refuses: this build holds no licence.
public final class FURenderManager {
    private static FULogger.LogLevel kitLevel = FULogger.LogLevel.OFF;
    private static FULogger.LogLevel coreLevel = FULogger.LogLevel.OFF;

    private FURenderManager() {
    }

    public static void setKitDebug(FULogger.LogLevel level) {
        kitLevel = level;
    }

    public static void setCoreDebug(FULogger.LogLevel level) {
        coreLevel = level;
    }

    public static void registerFURender(Context context, byte[] auth, OperateCallback callback) {
        callback.onFail(10001, "auth failed: no FaceUnity licence in this build");
    }
}
