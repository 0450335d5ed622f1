/*
 * Gives structural equality for nested values and a guarded unparcel step for a Bundle. deepEquals
 * recurses through object arrays, lists and maps, so a map of lists of byte arrays is compared all
 * the way down to the bytes. ensureClassLoader has to set the loader before it forces the Bundle
 * to unpack.
 */
package android.support.v4.media.session

import android.os.BadParcelableException
import android.os.Bundle
import android.util.Log

object b_2 {
    /**
     * Compares two values deeply: primitive arrays by content, object arrays and lists
     * element by element, maps entry by entry, anything else with equals.
     */
    @JvmStatic
    fun deepEquals(b1: Any?, b2: Any?): Boolean {
        // Byte, int, long, double, float, short, char and boolean arrays are compared by content.
        if (b1 is ByteArray && b2 is ByteArray) {
            return b1.contentEquals(b2)
        }
        if (b1 is IntArray && b2 is IntArray) {
            return b1.contentEquals(b2)
        }
        if (b1 is LongArray && b2 is LongArray) {
            return b1.contentEquals(b2)
        }
        if (b1 is DoubleArray && b2 is DoubleArray) {
            return b1.contentEquals(b2)
        }
        if (b1 is FloatArray && b2 is FloatArray) {
            return b1.contentEquals(b2)
        }
        if (b1 is ShortArray && b2 is ShortArray) {
            return b1.contentEquals(b2)
        }
        if (b1 is CharArray && b2 is CharArray) {
            return b1.contentEquals(b2)
        }
        if (b1 is BooleanArray && b2 is BooleanArray) {
            return b1.contentEquals(b2)
        }
        // Object arrays and lists compare sizes first, then recurse pair by pair. A mismatched
        // pair such as a ByteArray against an IntArray matches no branch and falls through to
        // equals, which is false for two distinct arrays.
        if (b1 is Array<*> && b2 is Array<*>) {
            val l1 = b1.size
            val l2 = b2.size
            if (l1 != l2) {
                return false
            }
            for (i in b1.indices) {
                if (!deepEquals(b1[i], b2[i])) return false
            }
            return true
        } else if (b1 is List<*> && b2 is List<*>) {
            val size = b1.size
            val size2 = b2.size
            if (size != size2) {
                return false
            }
            for (i in b1.indices) {
                if (!deepEquals(b1[i], b2[i])) return false
            }
            return true
        } else if (b1 is Map<*, *> && b2 is Map<*, *>) {
            // The unchecked casts only let the maps be read with keys of any type.
            val m1 = b1 as Map<Any?, Any?>
            val m2 = b2 as Map<Any?, Any?>

            val size = m1.size
            val size2 = m2.size
            if (size != size2) {
                return false
            }
            // Equal sizes plus every m1 key being present in m2 with a deep-equal value means the
            // maps are equal. The containsKey test separates an absent key from one mapped to
            // null: {k=null} against {j=null} gives false, even though m2[k] is null.
            if (!m1.isEmpty()) {
                for (entry in m1.entries) {
                    if (!m2.containsKey(entry.key) || !deepEquals(entry.value, m2[entry.key])) {
                        return false
                    }
                }
            }
            return true
        }

        // Nulls end here, so two nulls are equal and a single null is not. So do containers of
        // different kinds, such as a list against an array.
        return b1 == b2
    }

    /** Sets this class's loader on [bundle] and unparcels it; returns null if that fails. */
    @JvmStatic
    fun ensureClassLoader(bundle: Bundle?): Bundle? {
        if (bundle == null) {
            return null
        }
        // The loader has to be set before the first access that unpacks the bundle, or Parcelable
        // classes loaded by it may not be found.
        bundle.classLoader = b_2::class.java.classLoader
        try {
            // Reading isEmpty forces the bundle to unpack; its value is thrown away.
            bundle.isEmpty
            return bundle
        } catch (e: BadParcelableException) {
            // If unpacking fails, callers get null, just as if no bundle had been passed.
            Log.e("MediaSessionCompat", "Could not unparcel the data.")
            return null
        }
    }
}
