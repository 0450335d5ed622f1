/*
 * Joins two strings; a null one appears as the text "null".
 */
package strings;

public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
