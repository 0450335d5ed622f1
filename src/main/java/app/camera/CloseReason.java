package app.camera;

import fe.sc_2;

import kotlin.enums.EnumEntries;

/**
 * Separates closes started by the app from closes reported by the Camera2 framework.
 */
public enum CloseReason {
    APP_CLOSED,
    APP_DISCONNECTED,
    CAMERA2_CLOSED,
    CAMERA2_DISCONNECTED,
    CAMERA2_ERROR,
    CAMERA2_EXCEPTION;

    private static final EnumEntries $ENTRIES = sc_2.a(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
