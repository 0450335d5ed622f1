/*
 * Gives structural equality and hashing for values exchanged over the host API channels, plus
 * helpers that build the list shapes sent back as replies and errors. deepEquals and deepHash
 * recurse through arrays, lists and maps, and deepHash mirrors each case of deepEquals. Doubles
 * and floats are compared so that 0.0 equals -0.0 and NaN equals NaN, unlike plain ==.
 */
package com.cybelor.live.bridge;

import android.util.Log;

import kotlin.collections.CollectionsKt;


import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class NativeHostApiPigeonUtils {
  public static final NativeHostApiPigeonUtils INSTANCE = new NativeHostApiPigeonUtils();

  public static final boolean deepEquals(final Object a, final Object b) {
    if (a == b) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    // Primitive arrays match only arrays of the same element type; a byte[] against an int[] falls
    // through to equals and is false.
    if ((a instanceof byte[]) && (b instanceof byte[])) {
      return Arrays.equals((byte[]) a, (byte[]) b);
    }
    if ((a instanceof int[]) && (b instanceof int[])) {
      return Arrays.equals((int[]) a, (int[]) b);
    }
    if ((a instanceof long[]) && (b instanceof long[])) {
      return Arrays.equals((long[]) a, (long[]) b);
    }
    // double and float arrays compare element by element through doubleEquals and floatEquals,
    // keeping the same zero and NaN rules as the boxed cases below.
    if ((a instanceof double[]) && (b instanceof double[])) {
      final double[] left = (double[]) a;
      final double[] right = (double[]) b;
      if (left.length != right.length) {
        return false;
      }
      for (int i = 0; i < left.length; i++) {
        if (!doubleEquals(left[i], right[i])) {
          return false;
        }
      }
      return true;
    }
    if ((a instanceof float[]) && (b instanceof float[])) {
      final float[] left = (float[]) a;
      final float[] right = (float[]) b;
      if (left.length != right.length) {
        return false;
      }
      for (int i = 0; i < left.length; i++) {
        if (!floatEquals(left[i], right[i])) {
          return false;
        }
      }
      return true;
    }
    if ((a instanceof Object[]) && (b instanceof Object[])) {
      final Object[] left = (Object[]) a;
      final Object[] right = (Object[]) b;
      if (left.length != right.length) {
        return false;
      }
      for (int i = 0; i < left.length; i++) {
        if (!deepEquals(left[i], right[i])) {
          return false;
        }
      }
      return true;
    }
    if ((a instanceof List) && (b instanceof List)) {
      final List<?> left = (List<?>) a;
      final List<?> right = (List<?>) b;
      if (left.size() != right.size()) {
        return false;
      }
      final Iterator<?> iteratorA = left.iterator();
      final Iterator<?> iteratorB = right.iterator();
      // Sizes already match, so both iterators run out together.
      while (iteratorA.hasNext() && iteratorB.hasNext()) {
        if (!deepEquals(iteratorA.next(), iteratorB.next())) {
          return false;
        }
      }
      return true;
    }
    // Keys are matched by a linear deepEquals scan, costing up to left size times right size
    // comparisons, so keys such as arrays match by content.
    if ((a instanceof Map) && (b instanceof Map)) {
      final Map<?, ?> left = (Map<?, ?>) a;
      final Map<?, ?> right = (Map<?, ?>) b;
      if (left.size() != right.size()) {
        return false;
      }
      for (final Map.Entry<?, ?> entry : left.entrySet()) {
        final Object key = entry.getKey();
        boolean matched = false;
        // The first entry with a matching key decides the result.
        for (final Map.Entry<?, ?> other : right.entrySet()) {
          if (deepEquals(key, other.getKey())) {
            matched = deepEquals(entry.getValue(), other.getValue());
            break;
          }
        }
        // A left key with no match in the right map, or a matching key with a different value,
        // makes the maps unequal.
        if (!matched) {
          return false;
        }
      }
      return true;
    }
    if ((a instanceof Double) && (b instanceof Double)) {
      final double left = ((Double) a).doubleValue();
      final double right = ((Double) b).doubleValue();
      return doubleEquals(left, right);
    }
    if ((a instanceof Float) && (b instanceof Float)) {
      final float left = ((Float) a).floatValue();
      final float right = ((Float) b).floatValue();
      return floatEquals(left, right);
    }
    // Anything else, including a Double against a Float or an Integer against a Long, falls back
    // to the value's own equals.
    return a.equals(b);
  }

  public static final int deepHash(final Object value) {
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
    // Folds doubleHash values with the same 31-based scheme as Arrays.hashCode, so arrays holding
    // 0.0 and -0.0 hash alike, as deepEquals requires.
    if (value instanceof double[]) {
      int result = 1;
      final double[] array = (double[]) value;
      for (int i = 0; i < array.length; i++) {
        result = 31 * result + doubleHash(array[i]);
      }
      return result;
    }
    if (value instanceof float[]) {
      int result = 1;
      final float[] array = (float[]) value;
      for (int i = 0; i < array.length; i++) {
        result = 31 * result + floatHash(array[i]);
      }
      return result;
    }
    if (value instanceof Object[]) {
      int result = 1;
      final Object[] array = (Object[]) value;
      for (final Object item : array) {
        result = 31 * result + deepHash(item);
      }
      return result;
    }
    if (value instanceof List) {
      int result = 1;
      final List<?> list = (List<?>) value;
      for (final Object item : list) {
        result = 31 * result + deepHash(item);
      }
      return result;
    }
    if (value instanceof Map) {
      // Entries are summed, so the hash does not depend on iteration order, just as the map
      // comparison does not. A single entry with key hash 2 and value hash 5 gives (31 * 2) ^ 5 =
      // 62 ^ 5 = 59.
      int result = 0;
      final Map<?, ?> map = (Map<?, ?>) value;
      for (final Map.Entry<?, ?> entry : map.entrySet()) {
        result += (31 * deepHash(entry.getKey())) ^ deepHash(entry.getValue());
      }
      return result;
    }
    if (value instanceof Double) {
      final double number = ((Double) value).doubleValue();
      return doubleHash(number);
    }
    if (value instanceof Float) {
      final float number = ((Float) value).floatValue();
      return floatHash(number);
    }
    return value.hashCode();
  }

  public static final boolean doubleEquals(final double valueA, final double valueB) {
    // Since -0.0 == 0.0 is true, this turns -0.0 into 0.0; NaN never equals itself, hence the
    // explicit isNaN check below.
    final var a = valueA == 0.0 ? 0.0 : valueA;
    final var b = valueB == 0.0 ? 0.0 : valueB;
    return a == b
        || Double.isNaN(a) && Double.isNaN(b);
  }

  public static final boolean floatEquals(final float valueA, final float valueB) {
    final var a = valueA == 0.0f ? 0.0f : valueA;
    final var b = valueB == 0.0f ? 0.0f : valueB;
    return a == b
        || Float.isNaN(a) && Float.isNaN(b);
  }

  /**
   * Normalizing first makes 0.0 and -0.0 hash alike, since their raw bits differ, and
   * doubleToLongBits maps every NaN to one bit pattern. The high and low 32 bits are then folded
   * with xor.
   */
  public static final int doubleHash(final double value) {
    final var normalized = value == 0.0 ? 0.0 : value;
    final var bits = Double.doubleToLongBits(normalized);
    return (int) (bits ^ (bits >>> 32));
  }

  /**
   * Same normalization as doubleHash; the 32-bit pattern is used directly as the hash.
   */
  public static final int floatHash(final float value) {
    final var normalized = value == 0.0f ? 0.0f : value;
    return Float.floatToIntBits(normalized);
  }

  /**
   * Builds a channel-error FlutterError whose message names the channel; details are an empty
   * string.
   */
  public static FlutterError createConnectionError(final String channelName) {
    return new FlutterError(
        "channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
  }

  /**
   * Errors become a three-element list of code, message and details. A FlutterError keeps its own
   * fields, and any other throwable becomes its simple class name, its toString and a string
   * holding its cause and stack trace.
   */
  public static List<Object> wrapError(final Throwable exception) {
    if (exception instanceof FlutterError) {
      final FlutterError error = (FlutterError) exception;
      return CollectionsKt.listOf(error.getCode(), error.getMessage(), error.getDetails());
    } else {
      return CollectionsKt.listOf(
          exception.getClass().getSimpleName(),
          exception.toString(),
          "Cause: " + exception.getCause() + ", Stacktrace: "
              + Log.getStackTraceString(exception));
    }
  }

  /**
   * A successful reply is a one-element list holding the result.
   */
  public static List<Object> wrapResult(final Object result) {
    return CollectionsKt.listOf(result);
  }

  private NativeHostApiPigeonUtils() {}
}
