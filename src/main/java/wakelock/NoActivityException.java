package wakelock;

/**
 * Thrown when the wakelock is used without a foreground activity.
 */
public final class NoActivityException extends Exception {
    public NoActivityException() {
        super("wakelock requires a foreground activity");
    }
}
