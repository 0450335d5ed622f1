/*
 * Reads the ExtraSupportedSurfaceCombinationsQuirk from the registry's quirk set once, at
 * construction. It keeps the result in a final field, so later reads of the holder all see the
 * same lookup result.
 */
package app.camera3;

import androidx.camera.camera2.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk;
import cameraconfig.QuirkSet;
import quirks.QuirkRegistry;

public final class ExtraSurfaceCombinationsQuirkHolder {
    public final ExtraSupportedSurfaceCombinationsQuirk extraSurfaceCombinationsQuirk;

    public ExtraSurfaceCombinationsQuirkHolder() {
        QuirkSet quirks;
        quirks = QuirkRegistry.quirks;
        Object quirk = QuirkRegistry.getQuirks().find(ExtraSupportedSurfaceCombinationsQuirk.class);
        extraSurfaceCombinationsQuirk = (ExtraSupportedSurfaceCombinationsQuirk) quirk;
    }
}
