/*
 * Static helper that always throws UnsupportedOperationException; it cannot be instantiated.
 */
package errors;

public final class Errors {
    private Errors() {
    }

    public static void unsupported() {
        throw new UnsupportedOperationException();
    }
}
