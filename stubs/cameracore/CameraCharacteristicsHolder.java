// Stand-in for the camera pipeline's camera characteristics holder (used as a type only).
package cameracore;

public interface CameraCharacteristicsHolder {
}
