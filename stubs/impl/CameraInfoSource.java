// Stand-in for CameraX's CameraInfo, as far as VirtualCameraInfo reads it.
package impl;

public interface CameraInfoSource {
    String getCameraId();

    int getAdjustedZoom(int value);

    int getMaxZoom();
}
