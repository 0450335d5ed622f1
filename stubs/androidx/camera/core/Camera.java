package androidx.camera.core;

// Stand-in for CameraX (androidx.camera, not served on Maven Central): bound camera.
public interface Camera {
    CameraInfo getCameraInfo();
}
