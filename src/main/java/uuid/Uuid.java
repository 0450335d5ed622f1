/*
 * Represents a 128-bit UUID as two immutable longs, ordered as unsigned 128-bit values and printed
 * in the 8-4-4-4-12 hex form. toString writes hex bytes into a fixed array through
 * HexWriter.writeHex.
 */
package uuid;

import kotlin.text.StringsKt;

import java.io.Serializable;

/**
 * UUID value made of a most significant and a least significant 64-bit half.
 */
public final class Uuid implements Comparable, Serializable {
    /**
     * An empty Uuid, which consists of all null bytes.
     */
    public static final Uuid NIL = new Uuid(0L, 0L);

    /**
     * Set only in the constructor, so equality, hash and order of an instance never change.
     */
    public final long mostSigBits, leastSigBits;

    public Uuid(long uuidMostSigBits, long uuidLeastSigBits) {
        mostSigBits = uuidMostSigBits;
        leastSigBits = uuidLeastSigBits;
    }

    /*
    //////////////////////////////////////////////////////////////
    // Comparison (Comparable)
    //////////////////////////////////////////////////////////////
     */

    @Override
    public final int compareTo(Object other) {
        // other must be a Uuid; anything else throws ClassCastException, and null throws
        // NullPointerException.
        Uuid uuid2 = (Uuid) other;
        // Both halves are compared as unsigned values
        if (mostSigBits != uuid2.mostSigBits) {
            // XOR with Long.MIN_VALUE flips the sign bit so a signed compare gives unsigned order:
            // 0x8000000000000000 ranks above 0x7FFFFFFFFFFFFFFF, though as signed longs it is
            // smaller.
            return Long.compare(mostSigBits ^ Long.MIN_VALUE, uuid2.mostSigBits ^ Long.MIN_VALUE);
        }
        return Long.compare(leastSigBits ^ Long.MIN_VALUE, uuid2.leastSigBits ^ Long.MIN_VALUE);
    }

    /*
    //////////////////////////////////////////////////////////////
    // Std method overrides
    //////////////////////////////////////////////////////////////
     */

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Uuid)) return false;
        Uuid id = (Uuid) o;
        return mostSigBits == id.mostSigBits && leastSigBits == id.leastSigBits;
    }

    @Override
    public final int hashCode() {
        // Equal values always hash alike; values whose halves XOR to the same result, such as
        // swapped halves, collide.
        return Long.hashCode(mostSigBits ^ leastSigBits);
    }

    @Override
    public final String toString() {
        // 32 hex digits plus hyphens at 8, 13, 18 and 23. Each writeHex call writes two characters
        // per byte of the big-endian half, from byte shift up to byte end minus one: bytes 0-3,
        // 4-5 and 6-7 of the high half, then 0-1 and 2-7 of the low half.
        final byte[] ch = new byte[36];
        // first quad-byte for 32 MSB
        HexWriter.writeHex(ch, 0, 0, 4, mostSigBits);
        ch[8] = '-';
        HexWriter.writeHex(ch, 9, 4, 6, mostSigBits);
        ch[13] = '-';
        HexWriter.writeHex(ch, 14, 6, 8, mostSigBits);
        ch[18] = '-';
        HexWriter.writeHex(ch, 19, 0, 2, leastSigBits);
        ch[23] = '-';
        HexWriter.writeHex(ch, 24, 2, 8, leastSigBits);
        // Reads the bytes as UTF-8; hex digits and '-' are ASCII, so each byte becomes one char.
        return StringsKt.decodeToString(ch);
    }
}
