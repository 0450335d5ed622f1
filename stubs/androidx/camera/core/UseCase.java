package androidx.camera.core;

// Stand-in for CameraX (androidx.camera, not served on Maven Central): use case base.
public abstract class UseCase {
}
