package com.evvemex.beauty.texture.render;

import support.EnumEntriesFactory;

import enums.EnumEntries;

/**
 * Outcome of updateTexImage: Updated latched a frame, NoFrame had none pending, Failed could not
 * update.
 */
public enum CameraOesUpdateResult {
    Updated,
    NoFrame,
    Failed;

    private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
