/*
 * Reads the ExtraCroppingQuirk from the registry's quirk set once, when the holder is built, and
 * keeps that result in a final field.
 */
package app.camera3;

import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk;
import cameraconfig.QuirkSet;
import quirks.QuirkRegistry;

public final class ExtraCroppingQuirkHolder {
    public final ExtraCroppingQuirk extraCroppingQuirk;

    public ExtraCroppingQuirkHolder() {
        QuirkSet quirks;
        quirks = QuirkRegistry.quirks;
        Object quirk = QuirkRegistry.getQuirks().find(ExtraCroppingQuirk.class);
        extraCroppingQuirk = (ExtraCroppingQuirk) quirk;
    }
}
