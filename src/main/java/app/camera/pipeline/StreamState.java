/*
 * Named states of a stream, from CONFIGURED to RELEASED, including pending and error states.
 */
package app.camera.pipeline;

public enum StreamState {
    CONFIGURED,
    STARTED,
    PAUSED,
    STOPPING,
    PENDING_START,
    PENDING_START_PAUSED,
    PENDING_RELEASE,
    ERROR,
    RELEASED
}
