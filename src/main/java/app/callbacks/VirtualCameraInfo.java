/*
 * Wraps a camera info source under a new id made of virtual-, the source id and a random UUID, so
 * two wrappers of one camera get different ids. Adjusted zoom subtracts zoomOffset from the
 * wrapped value before normalizing, and max zoom is the adjusted value for 0.
 */
package app.callbacks;

import java.util.UUID;

import impl.CameraInfoSource;
import impl.ForwardingInfoSource;

import mathutil.Normalizer;

public final class VirtualCameraInfo extends ForwardingInfoSource {

    public final String cameraId;
    /**
     * Subtracted after the wrapped lookup: a wrapped value of 10 with an offset of 3 is normalized
     * from 7.
     */
    public int zoomOffset;

    public VirtualCameraInfo(CameraInfoSource info) {
        super(info);
        String sourceId = info.getCameraId();
        UUID uuid = UUID.randomUUID();
        cameraId = "virtual-" + sourceId + "-" + uuid.toString();
    }

    @Override
    public final int getAdjustedZoom(int value) {
        return Normalizer.normalize(cameraInfo.getAdjustedZoom(value) - zoomOffset);
    }

    @Override
    public final int getMaxZoom() {
        return getAdjustedZoom(0);
    }

    @Override
    public final String getCameraId() {
        return cameraId;
    }
}
