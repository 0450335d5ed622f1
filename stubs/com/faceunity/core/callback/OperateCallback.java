package com.faceunity.core.callback;

// Stand-in for the FaceUnity SDK (not served by any registry): operation result callback.
public interface OperateCallback {
    void onSuccess(int code, String msg);

    void onFail(int code, String msg);
}
