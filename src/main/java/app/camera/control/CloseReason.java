package app.camera.control;

import fe.sc_2;

/**
 * Reasons for which a camera was closed.
 */
public enum CloseReason {

    APP_CLOSED,

    APP_DISCONNECTED,

    CAMERA2_CLOSED,

    CAMERA2_DISCONNECTED,

    CAMERA2_ERROR,

    CAMERA2_EXCEPTION;

    /** Returns the entries of this enum. */
    public static ki.a_2 getEntries() { return $ENTRIES; }
    /**
     * Built once from values() when the enum class is initialised.
     */
    private static final ki.a_2 $ENTRIES = sc_2.a(values());
}
