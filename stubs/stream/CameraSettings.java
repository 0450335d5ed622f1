// Stand-in for the camera pipeline's deferrable surface type (used as a type only).
package stream;

public abstract class CameraSettings {
}
