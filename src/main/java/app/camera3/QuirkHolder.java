/*
 * Bundles a camera characteristics holder with the excluded-sizes and extra-output-size quirks
 * looked up from the registry's quirk set. Both lookups happen once, in the constructor, so the
 * holder keeps whatever the registry returned at that moment.
 */
package app.camera3;

import androidx.camera.camera2.compat.quirk.ExcludedSupportedSizesQuirk;
import androidx.camera.camera2.compat.quirk.ExtraSupportedOutputSizeQuirk;
import cameracore.CameraCharacteristicsHolder;
import cameraconfig.QuirkSet;
import quirks.QuirkRegistry;

public final class QuirkHolder {
    public final CameraCharacteristicsHolder cameraConfig;
    public final ExcludedSupportedSizesQuirk excludedSizesQuirk;
    public final ExtraSupportedOutputSizeQuirk extraOutputSizeQuirk;

    public QuirkHolder(CameraCharacteristicsHolder characteristicsHolder) {
        Object quirk;
        QuirkSet quirks;
        cameraConfig = characteristicsHolder;

        // getQuirks() is called afresh before each lookup instead of being reused, so each find
        // goes through the registry accessor.
        quirks = QuirkRegistry.getQuirks();
        quirk = quirks.find(ExcludedSupportedSizesQuirk.class);
        excludedSizesQuirk = (ExcludedSupportedSizesQuirk) quirk;

        quirks = QuirkRegistry.getQuirks();
        quirk = quirks.find(ExtraSupportedOutputSizeQuirk.class);
        extraOutputSizeQuirk = (ExtraSupportedOutputSizeQuirk) quirk;
    }
}
