/*
 * Value object for an open request that holds the virtual camera, shared camera ids, graph
 * listener and foreground observer. equals and hashCode both use exactly these four fields, so
 * equal requests hash alike. toString always reports isPrewarm=false.
 */
package app.camera.control;

import app.camera.control.g2_2;
import app.camera.control.u0_2;
import app.camera.control.u4_2;

import java.util.List;

public final class OpenRequest extends g2_2 {
    public final u4_2 virtualCamera;
    public final List sharedCameraIds;
    public final e0.w_2 graphListener;
    public final u0_2 foregroundObserver;

    public OpenRequest(u4_2 virtualCamera, List sharedCameraIds, e0.w_2 graphListener,
            u0_2 foregroundObserver) {
        this.virtualCamera = virtualCamera;
        this.sharedCameraIds = sharedCameraIds;
        this.graphListener = graphListener;
        this.foregroundObserver = foregroundObserver;
    }

    @Override
    public final boolean equals(Object o) {
        // The same instance is equal at once. Otherwise all four fields must match, and a null
        // field on this request throws NullPointerException instead of comparing unequal.
        if (this != o) {
            if (o instanceof OpenRequest) {
                OpenRequest other = (OpenRequest) o;
                if (this.virtualCamera.equals(other.virtualCamera)
                        && this.sharedCameraIds.equals(other.sharedCameraIds)
                        && this.graphListener.equals(other.graphListener)
                        && this.foregroundObserver.equals(other.foregroundObserver)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Combines the fields in order with the usual multiplier of 31. p3.a_2.c receives the
        // running value together with 31 and a constant false before the observer's hash is added.
        int result = this.virtualCamera.hashCode() * 31;
        result = (this.sharedCameraIds.hashCode() + result) * 31;
        int combined = p3.a_2.c((this.graphListener.hashCode() + result) * 31, 31, false);
        return this.foregroundObserver.hashCode() + combined;
    }

    @Override
    public final String toString() {
        return "RequestOpen(virtualCamera=" + this.virtualCamera + ", sharedCameraIds="
                + this.sharedCameraIds + ", graphListener=" + this.graphListener
                + ", isPrewarm=" + false + ", isForegroundObserver=" + this.foregroundObserver + ')';
    }
}
