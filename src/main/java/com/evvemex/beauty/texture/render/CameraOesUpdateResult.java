/*
 * Outcomes of CameraOesInput.updateTexImage: a frame latched, no frame pending, or failure.
 */
package com.evvemex.beauty.texture.render;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CameraOesUpdateResult {
    Updated,
    NoFrame,
    Failed;

    private static final EnumEntries<CameraOesUpdateResult> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CameraOesUpdateResult> getEntries() {
        return $ENTRIES;
    }
}
