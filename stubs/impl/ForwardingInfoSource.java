// Stand-in for CameraX's ForwardingCameraInfo: forwards every call to the wrapped info.
package impl;

/**
 * Each getter returns the wrapped cameraInfo's result.
 */
public abstract class ForwardingInfoSource implements CameraInfoSource {
    public final CameraInfoSource cameraInfo;

    public ForwardingInfoSource(CameraInfoSource cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    @Override
    public String getCameraId() {
        return cameraInfo.getCameraId();
    }

    @Override
    public int getAdjustedZoom(int value) {
        return cameraInfo.getAdjustedZoom(value);
    }

    @Override
    public int getMaxZoom() {
        return cameraInfo.getMaxZoom();
    }
}
