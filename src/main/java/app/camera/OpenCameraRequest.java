/*
 * Asks to open a virtual camera together with a list of shared camera ids, a graph listener and a
 * foreground observer. Equality and hashing both cover all four fields.
 */
package app.camera;

import p3.HashCombiner;

import java.util.List;

/**
 * Requests the opening of a virtual camera together with the cameras it shares.
 */
public final class OpenCameraRequest extends CameraRequest {
    public final VirtualCamera virtualCamera;
    public final List sharedCameraIds;
    public final e0.w_2 graphListener;
    public final ForegroundObserver isForegroundObserver;

    public OpenCameraRequest(VirtualCamera virtualCamera, List sharedCameraIds, e0.w_2 graphListener, ForegroundObserver isForegroundObserver) {
        this.virtualCamera = virtualCamera;
        this.sharedCameraIds = sharedCameraIds;
        this.graphListener = graphListener;
        this.isForegroundObserver = isForegroundObserver;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OpenCameraRequest)) {
            return false;
        }
        OpenCameraRequest that = (OpenCameraRequest) other;
        if (!this.virtualCamera.equals(that.virtualCamera)) {
            return false;
        }
        if (!this.sharedCameraIds.equals(that.sharedCameraIds)) {
            return false;
        }
        if (!this.graphListener.equals(that.graphListener)) {
            return false;
        }
        return this.isForegroundObserver.equals(that.isForegroundObserver);
    }

    @Override
    public final int hashCode() {
        int result = this.virtualCamera.hashCode() * 31;
        int result2 = (this.sharedCameraIds.hashCode() + result) * 31;
        // The hash chains each field with a multiplier of 31 and passes the running value through
        // HashCombiner.combine before adding the observer. For example, if every field hashes to
        // 1: result is 31, result2 is (1+31)*31=992, and (1+992)*31=30783 goes into combine.
        int result3 = HashCombiner.combine((this.graphListener.hashCode() + result2) * 31, 31, false);
        return this.isForegroundObserver.hashCode() + result3;
    }

    @Override
    public final String toString() {
        // isPrewarm is printed as a literal false, because no field holds it.
        return "RequestOpen(virtualCamera=" + this.virtualCamera + ", sharedCameraIds=" + this.sharedCameraIds + ", graphListener=" + this.graphListener + ", isPrewarm=false, isForegroundObserver=" + this.isForegroundObserver + ")";
    }
}
