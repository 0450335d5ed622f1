// Stand-in for CameraX's CaptureIntentPreviewQuirk: whether the preview capture intent works around it.
package androidx.camera.camera2.compat.quirk;

public interface CaptureIntentPreviewQuirk {
    boolean a();
}
