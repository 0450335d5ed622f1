/*
 * Static helpers over StringBuilder: newBuilder wraps a starting string, and appendAll adds two
 * strings in place and returns the builder's whole text, so a builder from "a" given "b" and "c"
 * yields "abc".
 */
package builders;

public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String appendAll(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
