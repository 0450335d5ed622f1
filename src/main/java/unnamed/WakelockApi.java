package unnamed;

import wakelock.NoActivityException;

/**
 * The wakelock pigeon API that WakelockMessageHandler serves. Its isEnabled is read by the
 * handler itself from the host's activity.
 */
public interface WakelockApi {
    void toggle(ToggleMessage message) throws NoActivityException;
}
