// Stand-in for the camera pipeline's session lifecycle type (used as a type only).
package app.camera;

public interface CameraSessionLifecycle {
}
