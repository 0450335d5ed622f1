/*
 * Reads the SmallDisplaySizeQuirk from the registry's quirk set once, at construction, and keeps
 * the result in a final field.
 */
package app.camera3;

import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk;
import cameraconfig.QuirkSet;
import quirks.QuirkRegistry;

public final class SmallDisplaySizeQuirkHolder {
    public final SmallDisplaySizeQuirk smallDisplayQuirk;

    public SmallDisplaySizeQuirkHolder() {
        QuirkSet quirks;
        quirks = QuirkRegistry.quirks;
        Object quirk = QuirkRegistry.getQuirks().find(SmallDisplaySizeQuirk.class);
        smallDisplayQuirk = (SmallDisplaySizeQuirk) quirk;
    }
}
