// Stand-in for the camera pipeline's CameraId text form.
package a0;

public final class CameraIdentifierLogger {
    public static String format(String cameraId) {
        return "CameraId-" + cameraId;
    }
}
