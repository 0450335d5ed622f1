/*
 * Non-instantiable holder of fail(), which always throws a bare AssertionError.
 */
package checks;

public final class Assertions {
    private Assertions() {
    }

    public static void fail() {
        throw new AssertionError();
    }
}
