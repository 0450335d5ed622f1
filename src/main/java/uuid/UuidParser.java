package uuid;

public class UuidParser extends HexWriter {
    /**
     * Always throws. index must be inside json, or charAt throws StringIndexOutOfBoundsException
     * first.
     */
    public static final void throwExpected(int index, String json, String expected) {
        throw new IllegalArgumentException(
            com.faceunity.core.support.a_2.p(index, "Expected ", expected, " at index ", ", but was '")
                .append(json.charAt(index)).append('\'').toString());
    }
}
