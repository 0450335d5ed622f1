/*
 * Helpers for the channel plumbing: building the success and error envelopes sent back over the
 * channel, and comparing and hashing the decoded message values by content. wrapResult produces a
 * one-element list, and wrapError produces a three-element list of code, message and details.
 * deepEquals and deepHash use the same rules, so values that compare equal also hash equal. Those
 * rules are: arrays and lists compared element by element, maps compared regardless of order, NaN
 * equal to NaN, and negative zero equal to positive zero.
 */
package com.evvemex.beauty;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class FaceBeautyHostApiPigeonUtils {

    private FaceBeautyHostApiPigeonUtils() {
    }

    /**
     * The details slot is an empty string, not null, so the error list always carries three string
     * elements.
     */
    public static FlutterError createConnectionError(String channelName) {
        return new FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
    }

    /**
     * A one-element list marks success, set apart from the three-element error form.
     */
    public static List<Object> wrapResult(Object result) {
        return Collections.singletonList(result);
    }

    public static List<Object> wrapError(Throwable exception) {
        if (exception instanceof FlutterError) {
            FlutterError error = (FlutterError) exception;
            // A FlutterError keeps its own code, message and details unchanged.
            return Arrays.asList(new Object[] {error.getCode(), error.getMessage(), error.getDetails()});
        } else {
            // Any other throwable uses its simple class name as the code and its toString as the
            // message, and packs the cause and full stack trace into details.
            return Arrays.asList(new Object[] {exception.getClass().getSimpleName(), exception.toString(), "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception)});
        }
    }

    public static boolean deepEquals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Arrays of different element types, such as int[] against long[], fall through to equals,
        // which compares array identity and so returns false.
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        } else if (a instanceof int[] && b instanceof int[]) {
            return Arrays.equals((int[]) a, (int[]) b);
        } else if (a instanceof long[] && b instanceof long[]) {
            return Arrays.equals((long[]) a, (long[]) b);
        } else if (a instanceof double[] && b instanceof double[]) {
            double[] da = (double[]) a;
            double[] db = (double[]) b;
            if (da.length != db.length) {
                return false;
            }
            for (int i = 0; i < da.length; i++) {
                // Element-wise doubleEquals makes NaN entries match and treats -0.0 and 0.0 as
                // equal, unlike Arrays.equals.
                if (!doubleEquals(da[i], db[i])) {
                    return false;
                }
            }
            return true;
        } else if (a instanceof float[] && b instanceof float[]) {
            float[] da = (float[]) a;
            float[] db = (float[]) b;
            if (da.length != db.length) {
                return false;
            }
            for (int i = 0; i < da.length; i++) {
                if (!floatEquals(da[i], db[i])) {
                    return false;
                }
            }
            return true;
        } else if (a instanceof Object[] && b instanceof Object[]) {
            Object[] ta = (Object[]) a;
            Object[] tb = (Object[]) b;
            if (ta.length != tb.length) {
                return false;
            }
            for (int i = 0; i < ta.length; i++) {
                if (!deepEquals(ta[i], tb[i])) {
                    return false;
                }
            }
            return true;
        } else if (a instanceof List && b instanceof List) {
            List<?> listA = (List<?>) a;
            List<?> listB = (List<?>) b;
            if (listA.size() != listB.size()) {
                return false;
            }
            Iterator<?> itA = listA.iterator();
            Iterator<?> itB = listB.iterator();
            // The sizes already match, so both iterators run out together; order matters for
            // lists.
            while (itA.hasNext() && itB.hasNext()) {
                if (!deepEquals(itA.next(), itB.next())) {
                    return false;
                }
            }
            return true;
        } else if (a instanceof Map && b instanceof Map) {
            Map<?, ?> mapA = (Map<?, ?>) a;
            Map<?, ?> mapB = (Map<?, ?>) b;
            if (mapA.size() != mapB.size()) {
                return false;
            }
            Iterator<? extends Map.Entry<?, ?>> itA = mapA.entrySet().iterator();
            while (itA.hasNext()) {
                Map.Entry<?, ?> entryA = itA.next();
                Object key = entryA.getKey();

                boolean found = false;
                // A linear scan rather than mapB.get, because keys may be arrays whose own hashing
                // ignores their contents. This makes the comparison quadratic in map size.
                for (Map.Entry<?, ?> entryB : mapB.entrySet()) {
                    if (deepEquals(key, entryB.getKey())) {
                        if (deepEquals(entryA.getValue(), entryB.getValue())) {
                            found = true;
                        }
                        // The first key match decides: if its value differs, the entry counts as
                        // missing.
                        break;
                    }
                }
                if (!found) return false;
            }
            return true;
        } else if (a instanceof Double && b instanceof Double) {
            return doubleEquals((Double) a, (Double) b);
        } else if (a instanceof Float && b instanceof Float) {
            return floatEquals((Float) a, (Float) b);
        }
        // Remaining types use their own equals, e.g. String, Long, Boolean or the generated data
        // classes.
        return a.equals(b);
    }

    public static int deepHash(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof byte[]) {
            return Arrays.hashCode((byte[]) value);
        } else if (value instanceof int[]) {
            return Arrays.hashCode((int[]) value);
        } else if (value instanceof long[]) {
            return Arrays.hashCode((long[]) value);
        } else if (value instanceof double[]) {
            int result = 1;
            for (double element : (double[]) value) {
                result = 31 * result + doubleHash(element);
            }
            return result;
        } else if (value instanceof float[]) {
            int result = 1;
            for (float element : (float[]) value) {
                result = 31 * result + floatHash(element);
            }
            return result;
        } else if (value instanceof Object[]) {
            int result = 1;
            for (Object element : (Object[]) value) {
                result = 31 * result + deepHash(element);
            }
            return result;
        } else if (value instanceof List) {
            int result = 1;
            for (Object element : (Iterable<Object>) value) {
                result = 31 * result + deepHash(element);
            }
            return result;
        } else if (value instanceof Map) {
            // Entries are summed, so the hash does not depend on iteration order, which matches
            // the order-free map comparison.
            int result = 0;
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                result += (deepHash(entry.getKey()) * 31) ^ deepHash(entry.getValue());
            }
            return result;
        } else if (value instanceof Double) {
            return doubleHash((Double) value);
        } else if (value instanceof Float) {
            return floatHash((Float) value);
        }
        // Arrays are all handled above, so this hashCode call only sees non-array values.
        return value.hashCode();
    }

    public static boolean floatEquals(float a, float b) {
        // NaN never equals itself under ==, so it needs its own test. Example: floatEquals(NaN,
        // NaN) and floatEquals(-0f, 0f) are both true.
        return (a == 0.0f ? 0.0f : a) == (b == 0.0f ? 0.0f : b) || (Float.isNaN(a) && Float.isNaN(b));
    }

    public static int floatHash(float f) {
        // -0.0f is mapped to 0.0f first, so both zeros get the same bits. floatToIntBits also maps
        // every NaN to one canonical pattern, which keeps hashes consistent with floatEquals.
        return Float.floatToIntBits(f == 0.0f ? 0.0f : f);
    }

    public static boolean doubleEquals(double a, double b) {
        return (a == 0.0 ? 0.0 : a) == (b == 0.0 ? 0.0 : b) || (Double.isNaN(a) && Double.isNaN(b));
    }

    public static int doubleHash(double d) {
        long bits = Double.doubleToLongBits(d == 0.0 ? 0.0 : d);
        // Folds the high 32 bits into the low 32, after normalizing negative zero as in floatHash.
        return (int) (bits ^ (bits >>> 32));
    }

    public static final FaceBeautyHostApiPigeonUtils INSTANCE = new FaceBeautyHostApiPigeonUtils();
}
