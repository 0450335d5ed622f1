/*
 * Helpers for the host API channel that pack replies into the list shape sent back to Flutter and
 * compare or hash decoded message values by content. A success reply is a one-element list holding
 * the result, and an error reply is a three-element list of code, message and details. deepEquals
 * and deepHash recurse through arrays, lists and maps, and deepHash normalises floating-point
 * values the same way deepEquals compares them.
 */
package com.zallavan.header.bridge;

import android.util.Log;

import kotlin.collections.CollectionsKt;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class EveHeaderHostApiPigeonUtils {
    public static final EveHeaderHostApiPigeonUtils INSTANCE = new EveHeaderHostApiPigeonUtils();

    private EveHeaderHostApiPigeonUtils() {
    }

    public static List<Object> wrapResult(Object result) {
        return CollectionsKt.<Object>listOf(result);
    }

    /**
     * A FlutterError passes its own code, message and details through; any other throwable becomes
     * its simple class name, its toString, and a details string with the cause and the full stack
     * trace, so an error reply always has three fields.
     */
    public static List<Object> wrapError(Throwable exception) {
        if (exception instanceof FlutterError) {
            FlutterError error = (FlutterError) exception;
            return CollectionsKt.<Object>listOf(error.getCode(), error.getMessage(), error.getDetails());
        }
        return CollectionsKt.<Object>listOf(exception.getClass().getSimpleName(), exception.toString(), "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }

    public static FlutterError createConnectionError(String channelName) {
        // The channel name is quoted in the message and details is an empty string.
        return new FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
    }

    /**
     * Compares by content: primitive arrays element by element, Object arrays and lists
     * recursively in order, maps by key lookup, and boxed Double or Float through the normalising
     * helpers; any other pair falls back to equals.
     */
    public static boolean deepEquals(Object a, Object b) {
        // Identity also covers the case where both are null.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if ((a instanceof byte[]) && (b instanceof byte[])) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if ((a instanceof int[]) && (b instanceof int[])) {
            return Arrays.equals((int[]) a, (int[]) b);
        }
        if ((a instanceof long[]) && (b instanceof long[])) {
            return Arrays.equals((long[]) a, (long[]) b);
        }
        if ((a instanceof double[]) && (b instanceof double[])) {
            double[] firstArray = (double[]) a;
            double[] secondArray = (double[]) b;
            if (firstArray.length != secondArray.length) {
                return false;
            }
            for (int i = 0; i < firstArray.length; i++) {
                if (!doubleEquals(firstArray[i], secondArray[i])) {
                    return false;
                }
            }
            return true;
        } else if ((a instanceof float[]) && (b instanceof float[])) {
            float[] firstArray = (float[]) a;
            float[] secondArray = (float[]) b;
            if (firstArray.length != secondArray.length) {
                return false;
            }
            for (int i = 0; i < firstArray.length; i++) {
                if (!floatEquals(firstArray[i], secondArray[i])) {
                    return false;
                }
            }
            return true;
        } else if ((a instanceof Object[]) && (b instanceof Object[])) {
            Object[] firstArray = (Object[]) a;
            Object[] secondArray = (Object[]) b;
            if (firstArray.length != secondArray.length) {
                return false;
            }
            for (int i = 0; i < firstArray.length; i++) {
                if (!deepEquals(firstArray[i], secondArray[i])) {
                    return false;
                }
            }
            return true;
        } else if ((a instanceof List) && (b instanceof List)) {
            List firstList = (List) a;
            List secondList = (List) b;
            if (firstList.size() != secondList.size()) {
                return false;
            }
            // Sizes already match, so both iterators run out together.
            Iterator firstIterator = firstList.iterator();
            Iterator secondIterator = secondList.iterator();
            while (firstIterator.hasNext() && secondIterator.hasNext()) {
                if (!deepEquals(firstIterator.next(), secondIterator.next())) {
                    return false;
                }
            }
            return true;
        } else if (!(a instanceof Map) || !(b instanceof Map)) {
            return (!(a instanceof Double) || !(b instanceof Double)) ? (!(a instanceof Float) || !(b instanceof Float)) ? a.equals(b) : floatEquals(((Number) a).floatValue(), ((Number) b).floatValue()) : doubleEquals(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else {
            // Equal-size maps match when every key of the first finds a deepEquals key in the
            // second with a deepEquals value. The second map is scanned linearly for each key, so
            // the cost is quadratic, but keys such as arrays are still found by content.
            Map firstMap = (Map) a;
            Map secondMap = (Map) b;
            if (firstMap.size() != secondMap.size()) {
                return false;
            }
            for (Map.Entry entry : (Set<Map.Entry>) firstMap.entrySet()) {
                Object key = entry.getKey();
                Iterator otherIterator = secondMap.entrySet().iterator();
                while (true) {
                    if (otherIterator.hasNext()) {
                        Map.Entry otherEntry = (Map.Entry) otherIterator.next();
                        if (deepEquals(key, otherEntry.getKey())) {
                            // A matching key with a different value makes the maps unequal.
                            if (deepEquals(entry.getValue(), otherEntry.getValue())) {
                                break;
                            }
                            return false;
                        }
                    } else {
                        // The second map has no key matching this one.
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Arrays and lists combine element hashes in order as result * 31 + h, starting from 1; for
     * the Integer list [1, 2] that is (1*31+1)*31+2 = 994. Maps sum (keyHash * 31) ^ valueHash
     * over their entries, so iteration order does not change the result.
     */
    public static int deepHash(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof byte[]) {
            return Arrays.hashCode((byte[]) value);
        }
        if (value instanceof int[]) {
            return Arrays.hashCode((int[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.hashCode((long[]) value);
        }
        if (value instanceof double[]) {
            int result = 1;
            for (double element : (double[]) value) {
                result = (result * 31) + doubleHash(element);
            }
            return result;
        } else if (value instanceof float[]) {
            int result = 1;
            for (float element : (float[]) value) {
                result = (result * 31) + floatHash(element);
            }
            return result;
        } else if (value instanceof Object[]) {
            int result = 1;
            for (Object element : (Object[]) value) {
                result = (result * 31) + deepHash(element);
            }
            return result;
        } else if (value instanceof List) {
            int result = 1;
            Iterator i = ((List) value).iterator();
            while (i.hasNext()) {
                result = (result * 31) + deepHash(i.next());
            }
            return result;
        } else if (value instanceof Map) {
            int result = 0;
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                result = result + (((deepHash(entry.getKey()) * 31) ^ deepHash(entry.getValue())));
            }
            return result;
        } else if (value instanceof Double) {
            return doubleHash(((Number) value).doubleValue());
        } else {
            if (value instanceof Float) {
                return floatHash(((Number) value).floatValue());
            }
            return value.hashCode();
        }
    }

    // Treats 0.0 and -0.0 as equal, and NaN as equal to NaN.
    public static boolean doubleEquals(double a, double b) {
        // a == 0.0 is also true for -0.0, so this maps -0.0 to 0.0; NaN needs its own check
        // because NaN == NaN is false.
        double normalA = a == 0.0d ? 0.0d : a;
        double normalB = b == 0.0d ? 0.0d : b;
        return normalA == normalB || (Double.isNaN(a) && Double.isNaN(b));
    }

    /**
     * Folds the 64 bits the way Double.hashCode does, after turning -0.0 into 0.0.
     * doubleToLongBits gives every NaN one bit pattern, which matches doubleEquals.
     */
    public static int doubleHash(double d) {
        double normalA = d == 0.0d ? 0.0d : d;
        long bitValue = Double.doubleToLongBits(normalA);
        return (int) (bitValue ^ (bitValue >>> 32));
    }

    // Treats 0.0f and -0.0f as equal, and NaN as equal to NaN.
    public static boolean floatEquals(float a, float b) {
        float normalA = a == 0.0f ? 0.0f : a;
        float normalB = b == 0.0f ? 0.0f : b;
        return normalA == normalB || (Float.isNaN(a) && Float.isNaN(b));
    }

    /**
     * Applies the same normalisation: -0.0f hashes as 0.0f, and floatToIntBits collapses every NaN
     * to one value.
     */
    public static int floatHash(float f) {
        return Float.floatToIntBits(f == 0.0f ? 0.0f : f);
    }
}
