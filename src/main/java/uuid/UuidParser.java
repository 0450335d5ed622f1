/*
 * Provides a helper that never returns normally, throwing IllegalArgumentException that names the
 * expected text, the index and the character found there.
 */
package uuid;

public class UuidParser extends HexWriter {
    public static final void throwExpected(int index, String json, String expected) {
        throw new IllegalArgumentException(
            new StringBuilder("Expected ").append(expected).append(" at index ").append(index).append(", but was '")
                .append(json.charAt(index)).append('\'').toString());
    }
}
