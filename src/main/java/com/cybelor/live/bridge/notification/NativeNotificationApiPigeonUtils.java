/*
 * Shared helpers for the native notification channel: they shape results and errors into the lists
 * that replies carry, build the error for a failed channel connection, and give structural
 * equality and hashing over arrays, lists, maps and floating-point values. deepHash follows
 * deepEquals case for case, so values it calls equal hash alike whenever their own equals and
 * hashCode agree.
 */
package com.cybelor.live.bridge.notification;

import android.util.Log;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;


import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class NativeNotificationApiPigeonUtils {
  public static final NativeNotificationApiPigeonUtils INSTANCE = new NativeNotificationApiPigeonUtils();

  private NativeNotificationApiPigeonUtils() {}

  /**
   * Always three entries, code, message, details: a FlutterError supplies its own, any other
   * throwable its simple class name, its toString text, and its cause plus full stack trace.
   */
  public static final List<Object> wrapError(Throwable exception) {
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      Object[] errorList = new Object[3];
      errorList[0] = error.getCode();
      errorList[1] = error.getMessage();
      errorList[2] = error.getDetails();
      return ArraysKt.asList(errorList);
    }
    Object[] errorList = new Object[3];
    errorList[0] = exception.getClass().getSimpleName();
    errorList[1] = exception.toString();
    errorList[2] = "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception);
    return ArraysKt.asList(errorList);
  }

  /**
   * A success is a one-element list, even for a null result, against the three-element error list.
   */
  public static final List<Object> wrapResult(Object result) {
    return CollectionsKt.listOf(result);
  }

  public static final FlutterError createConnectionError(String channelName) {
    return new FlutterError("channel-error",  "Unable to establish connection on channel: '" + channelName + "'.", "");  }

  /**
   * Same reference, including two nulls, is equal and a single null is not; matching container
   * kinds then compare element by element, and other values fall back to equals.
   */
  public static final boolean deepEquals(Object a, Object b) {
    if (a == b) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    if (a instanceof byte[] && b instanceof byte[]) {
      return Arrays.equals((byte[]) a, (byte[]) b);
    }
    if (a instanceof int[] && b instanceof int[]) {
      return Arrays.equals((int[]) a, (int[]) b);
    }
    if (a instanceof long[] && b instanceof long[]) {
      return Arrays.equals((long[]) a, (long[]) b);
    }
    // Element-wise doubleEquals makes -0.0 match 0.0, which Arrays.equals on double[] would
    // reject.
    if (a instanceof double[] && b instanceof double[]) {
      if (((double[]) a).length != ((double[]) b).length) {
        return false;
      }
      for (int i = 0 ; i < ((double[]) a).length; i++) {
        if (!doubleEquals(((double[]) a)[i], ((double[]) b)[i])) {
          return false;
        }
      }
      return true;
    }
    if (a instanceof float[] && b instanceof float[]) {
      if (((float[]) a).length != ((float[]) b).length) {
        return false;
      }
      for (int i = 0 ; i < ((float[]) a).length; i++) {
        if (!floatEquals(((float[]) a)[i], ((float[]) b)[i])) {
          return false;
        }
      }
      return true;
    }
    if (a instanceof Object[] && b instanceof Object[]) {
      if (((Object[]) a).length != ((Object[]) b).length) {
        return false;
      }
      for (int i = 0 ; i < ((Object[]) a).length; i++) {
        if (!deepEquals(((Object[]) a)[i], ((Object[]) b)[i])) {
          return false;
        }
      }
      return true;
    }
    // Order matters, so [1, 2] and [2, 1] differ; equal sizes let both iterators end together.
    if (a instanceof List && b instanceof List) {
      List listA = (List) a;
      List listB = (List) b;
      if (listA.size() != listB.size()) {
        return false;
      }
      Iterator iterA = listA.iterator();
      Iterator iterB = listB.iterator();
      while (iterA.hasNext() && iterB.hasNext()) {
        if (!deepEquals(iterA.next(), iterB.next())) {
          return false;
        }
      }
      return true;
    }
    // Each entry of a is matched against the first entry of b whose key is deepEqual and must then
    // have a deepEqual value; the linear scan costs time quadratic in size but lets array keys,
    // whose own equals is identity, match by content.
    if (a instanceof Map && b instanceof Map) {
      Map mapA = (Map) a;
      Map mapB = (Map) b;
      if (mapA.size() != mapB.size()) {
        return false;
      }
      for (Object entryA : ((Map) a).entrySet()) {
        Map.Entry entry = (Map.Entry) entryA;
        Object ka = entry.getKey();
        Object va = entry.getValue();

        boolean foundMatch = false;
        Iterator iterB = mapB.entrySet().iterator();
        while (iterB.hasNext()) {
          Map.Entry entryB = (Map.Entry) iterB.next();
          if (deepEquals(ka, entryB.getKey())) {
            if (deepEquals(va, entryB.getValue())) {
              foundMatch = true;
            }
            break;
          }
        }

        if (!foundMatch) {
          return false;
        }
      }
      return true;
    }
    // A Double against a Float skips both branches and is unequal through equals.
    if (a instanceof Double && b instanceof Double) {
      return doubleEquals((double) a, (double) b);
    }
    if (a instanceof Float && b instanceof Float) {
      return floatEquals((float) a, (float) b);
    }
    return a.equals(b);
  }

  public static final int deepHash(Object value) {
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
      int ret = 1;
      for (double element : (double[]) value){
        ret = 31 * ret + doubleHash(element);
      }
      return ret;
    }
    if (value instanceof float[]) {
      int ret = 1;
      for (float element : (float[]) value){
        ret = 31 * ret + floatHash(element);
      }
      return ret;
    }
    if (value instanceof Object[]) {
      int ret = 1;
      for (Object element : (Object[]) value){
        ret = 31 * ret + deepHash(element);
      }
      return ret;
    }
    // Ordered fold with 31: integer elements [1, 2] give 31*(31*1+1)+2 = 994.
    if (value instanceof List) {
      int ret = 1;
      for (Object element : (List) value){
        ret = 31 * ret + deepHash(element);
      }
      return ret;
    }
    // Entries are summed, so iteration order does not change the result, just as deepEquals
    // ignores map order.
    if (value instanceof Map) {
      int ret = 0;
      for (Object entryObj : ((Map) value).entrySet()) {
        Map.Entry entry = (Map.Entry) entryObj;
        ret += (deepHash(entry.getKey()) * 31) ^ deepHash(entry.getValue());
      }
      return ret;
    }
    if (value instanceof Double) {
      return doubleHash((double) value);
    }
    if (value instanceof Float) {
      return floatHash((float) value);
    }
    return value.hashCode();
  }

  /**
   * Unlike ==, counts NaN equal to NaN; -0.0 and 0.0 are equal either way.
   */
  public static final boolean doubleEquals(double a, double b) {
    double doubleValueA = (a == 0.0) ? 0.0 : a;
    double doubleValueB = (b == 0.0) ? 0.0 : b;
    return doubleValueA == doubleValueB || (Double.isNaN(a) && Double.isNaN(b));
  }
 
  /**
   * -0.0 becomes 0.0 because their bit patterns differ yet doubleEquals calls them equal, and
   * doubleToLongBits gives every NaN one pattern. Folding the halves of 1.0, bits
   * 0x3FF0000000000000, yields 0x3FF00000.
   */
  public static final int doubleHash(double d) {
    d = (d == 0.0) ? 0.0 : d;
    long doubleValue = Double.doubleToLongBits(d);
    return (int)(doubleValue ^ (doubleValue >>> 32));
  }
  public static final boolean floatEquals(float a, float b) {
    float floatValueA = (a == 0.0f) ? 0.0f : a;
    float floatValueB = (b == 0.0f) ? 0.0f : b;
    return floatValueA == floatValueB || (Float.isNaN(a) && Float.isNaN(b));
  }
 
  /**
   * Same normalizing as doubleHash, at float width; floatToIntBits likewise gives every NaN one
   * pattern.
   */
  public static final int floatHash(float f) {
    f = (f == 0.0f) ? 0.0f : f;
    return Float.floatToIntBits(f);
  }
}
