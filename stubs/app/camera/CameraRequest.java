// Stand-in for the camera pipeline's CameraRequest base of the open/close requests.
package app.camera;

public abstract class CameraRequest {
}
