/*
 * Reads the device wall clock, which changes if the user resets the clock.
 */
package net.garrimex.core.net.http.util.interceptor.signing;

final class TimestampProvider {
    private TimestampProvider() {
    }

    /** Milliseconds since the epoch. */
    static long now() {
        return System.currentTimeMillis();
    }
}
