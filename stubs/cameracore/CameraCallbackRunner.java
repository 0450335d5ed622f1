// Stand-in for the camera pipeline's callback runner type (used as a type only).
package cameracore;

public interface CameraCallbackRunner {
}
