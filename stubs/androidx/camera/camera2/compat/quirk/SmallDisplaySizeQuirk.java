// Stand-in for CameraX's device quirk SmallDisplaySizeQuirk (used as a type only).
package androidx.camera.camera2.compat.quirk;

public final class SmallDisplaySizeQuirk {
}
