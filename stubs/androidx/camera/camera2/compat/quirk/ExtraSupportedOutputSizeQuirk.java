// Stand-in for CameraX's device quirk ExtraSupportedOutputSizeQuirk (used as a type only).
package androidx.camera.camera2.compat.quirk;

public final class ExtraSupportedOutputSizeQuirk {
}
