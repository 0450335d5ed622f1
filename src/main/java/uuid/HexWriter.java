package uuid;

import app.utils.HexDigits;

public class HexWriter {
    /**
     * Helper method called to convert portion of a long into
     * hexadecimal characters and ascii bytes,
     * written in big-endian order.
     */
    public static final void writeHex(byte[] bbuf, int bPtr, int shift, int end, long l)
    {
        // Turns byte positions counted from the most significant byte into shift counts, two chars
        // per byte. For example, shift 0 and end 4 write the top 32 bits as 8 chars.
        shift = 7 - shift;
        end = 8 - end;
        while (shift >= end) {
            int i = ((int) (l >> (shift << 3))) & 0xff;
            i = HexDigits.BYTE_PAIRS[i];
            bbuf[bPtr++] = (byte) (i >> 8);
            bbuf[bPtr++] = (byte) i;
            --shift;
        }
    }
}
