// Stand-in for the camera pipeline's API 35 key lookup.
package a5;

import android.hardware.camera2.CameraCharacteristics;

public final class DebugLog {
    public static CameraCharacteristics.Key<Integer> getTorchStrengthMaxLevelKey() {
        return CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL;
    }
}
