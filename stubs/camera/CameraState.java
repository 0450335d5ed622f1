// Stand-in for CameraX's camera state type (used as a type only).
package camera;

public interface CameraState {
}
