// Stand-in for the camera pipeline's capture input type (used as a type only).
package app.camera;

public interface CaptureInput {
}
