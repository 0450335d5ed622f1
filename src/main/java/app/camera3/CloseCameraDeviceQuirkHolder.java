/*
 * Looks up the CloseCameraDeviceOnCameraGraphCloseQuirk in the registry's quirk set once, at
 * construction. The final field keeps whatever that lookup returned for the holder's whole life.
 */
package app.camera3;

import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk;
import cameraconfig.QuirkSet;
import quirks.QuirkRegistry;

public final class CloseCameraDeviceQuirkHolder {
    public final CloseCameraDeviceOnCameraGraphCloseQuirk closeCameraDeviceQuirk;

    public CloseCameraDeviceQuirkHolder() {
        QuirkSet quirks;
        quirks = QuirkRegistry.quirks;
        Object quirk = QuirkRegistry.getQuirks().find(CloseCameraDeviceOnCameraGraphCloseQuirk.class);
        closeCameraDeviceQuirk = (CloseCameraDeviceOnCameraGraphCloseQuirk) quirk;
    }
}
