// Stand-in for CameraX's device quirk ExtraSupportedSurfaceCombinationsQuirk (used as a type only).
package androidx.camera.camera2.compat.quirk;

public final class ExtraSupportedSurfaceCombinationsQuirk {
}
