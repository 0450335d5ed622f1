package app.camera;

import android.hardware.camera2.CameraCharacteristics;

import a0.CameraMetadata;

import a5.DebugLog;

import java.util.List;

public abstract class CameraKeysKt {

    /**
     * Returns the session characteristics keys reported by the camera.
     */
    public static final List getAvailableSessionKeys(CameraCharacteristics receiver) {
        return receiver.getAvailableSessionCharacteristicsKeys();
    }

    /**
     * The default torch strength level, or 1 when the camera does not report one.
     */
    public static final int getTorchStrengthDefault(CameraMetadata receiver) {
        // Null check on the receiver, which throws NullPointerException when it is null.
        receiver.getClass();
        CameraCharacteristics.Key<Integer> key = CameraCharacteristics.FLASH_TORCH_STRENGTH_DEFAULT_LEVEL;
        key.getClass();
        // The cast assumes every CameraMetadata passed here is a CameraCharacteristicsHolder.
        Integer value = (Integer) ((CameraCharacteristicsHolder) receiver).get(key);
        if (value != null) {
            return value;
        }
        // A level of 1 means a single fixed strength, so callers can treat the torch as
        // non-adjustable.
        return 1;
    }

    /**
     * The maximum torch strength level, or 1 when the camera does not report one.
     */
    public static final int getTorchStrengthLevel(CameraMetadata receiver) {
        receiver.getClass();
        // This uses the same key as isTorchStrengthAdjustable, so the two results stay consistent.
        CameraCharacteristics.Key key = DebugLog.getTorchStrengthMaxLevelKey();
        key.getClass();
        Integer value = (Integer) ((CameraCharacteristicsHolder) receiver).get(key);
        if (value != null) {
            return value;
        }
        return 1;
    }

    /**
     * Whether the torch strength can be adjusted, i.e. the maximum level is above 1.
     */
    public static final boolean isTorchStrengthAdjustable(CameraMetadata receiver) {
        receiver.getClass();
        CameraCharacteristics.Key key = DebugLog.getTorchStrengthMaxLevelKey();
        key.getClass();
        Integer strengthMax = (Integer) ((CameraCharacteristicsHolder) receiver).get(key);
        // A missing key counts as not adjustable, which matches the fallback of 1 in
        // getTorchStrengthLevel.
        return strengthMax != null && strengthMax.intValue() > 1;
    }
}
