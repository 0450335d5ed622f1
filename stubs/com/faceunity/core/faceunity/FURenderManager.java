package com.faceunity.core.faceunity;

import android.content.Context;

import com.faceunity.core.callback.OperateCallback;
import com.faceunity.core.utils.FULogger;

// Stand-in for the FaceUnity SDK (not served by any registry): licence registration. It always refuses: this build holds no licence.
public final class FURenderManager {
    private FURenderManager() {
    }

    public static void setKitDebug(FULogger.LogLevel level) {
    }

    public static void setCoreDebug(FULogger.LogLevel level) {
    }

    public static void registerFURender(Context context, byte[] auth, OperateCallback callback) {
        callback.onFail(10001, "auth failed: no FaceUnity licence in this build");
    }
}
