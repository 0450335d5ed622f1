package app.camera.control;

import android.hardware.camera2.CameraCharacteristics;

import app.camera.control.d1_2;

import java.util.List;

/**
 * Helpers reading torch and session characteristics of a camera.
 */
public abstract class TorchCharacteristics {

    /**
     * Returns the characteristics keys that can be used in a capture session for the camera
     * described by these camera characteristics.
     */
    public static final List getAvailableSessionKeys(CameraCharacteristics cameraCharacteristics) {
        return cameraCharacteristics.getAvailableSessionCharacteristicsKeys();
    }

    /**
     * Returns the default torch strength level, or 1 when it is not reported.
     */
    public static final int getTorchDefaultStrength(a0.c0_2 cameraCharacteristics) {
        // A missing value yields 1 rather than null, so callers always get a number.
        Integer strength = (Integer) ((d1_2) cameraCharacteristics).c(
                CameraCharacteristics.FLASH_TORCH_STRENGTH_DEFAULT_LEVEL);
        return strength != null ? strength : 1;
    }

    /**
     * Returns the torch level, or 1 when it is not reported.
     */
    public static final int getTorchLevel(a0.c0_2 cameraCharacteristics) {
        // A result of 1 cannot tell an unreported value from a reported one.
        Integer level = (Integer) ((d1_2) cameraCharacteristics).c(a5.b_2.v());
        return level != null ? level : 1;
    }

    /**
     * Returns true if the camera reports more than one torch level.
     */
    public static final boolean hasTorchLevels(a0.c0_2 cameraCharacteristics) {
        Integer maxLevel = (Integer) ((d1_2) cameraCharacteristics).c(a5.b_2.v());
        // Exactly 1 counts as having no levels, and a missing value also gives false.
        return maxLevel != null && maxLevel > 1;
    }
}
