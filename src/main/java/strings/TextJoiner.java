/*
 * Joins three strings in order; any null appears as "null".
 */
package strings;

public final class TextJoiner {
    private TextJoiner() {
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }
}
