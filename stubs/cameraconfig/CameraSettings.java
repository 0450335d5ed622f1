// Stand-in for the camera pipeline's graph config type (used as a type only).
package cameraconfig;

public interface CameraSettings {
}
