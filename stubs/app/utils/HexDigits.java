// Stand-in for Kotlin's private lower-case hex table of kotlin.text (BYTE_TO_LOWER_CASE_HEX_DIGITS).
package app.utils;

public final class HexDigits {
    /** For each byte, its two lower-case hex digits: the high one in bits 8..15, the low one in 0..7. */
    public static final int[] BYTE_PAIRS = new int[256];

    static {
        String digits = "0123456789abcdef";
        for (int i = 0; i < 256; i++) {
            BYTE_PAIRS[i] = (digits.charAt(i >> 4) << 8) | digits.charAt(i & 0xf);
        }
    }
}
