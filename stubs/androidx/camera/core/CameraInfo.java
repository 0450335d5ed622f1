package androidx.camera.core;

import androidx.lifecycle.LiveData;

// Stand-in for CameraX (androidx.camera, not served on Maven Central): camera information.
public interface CameraInfo {
    LiveData<CameraState> getCameraState();
}
