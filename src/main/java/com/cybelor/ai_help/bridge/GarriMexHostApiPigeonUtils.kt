/*
 * Reply wrapping and structural equality shared by the help centre pigeon classes.
 */
package com.cybelor.ai_help.bridge

import android.util.Log

object GarriMexHostApiPigeonUtils {

  fun wrapResult(result: Any?): List<Any?> {
    return listOf(result)
  }

  /** Code, message and details; a non-FlutterError uses its simple class name as the code. */
  fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is FlutterError) {
      listOf(
        exception.code,
        exception.message,
        exception.details
      )
    } else {
      listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
      )
    }
  }

  fun deepEquals(a: Any?, b: Any?): Boolean {
    if (a is ByteArray && b is ByteArray) {
      return a.contentEquals(b)
    }
    if (a is Array<*> && b is Array<*>) {
      return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    }
    if (a is List<*> && b is List<*>) {
      return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    }
    if (a is Map<*, *> && b is Map<*, *>) {
      return a.size == b.size && a.all { (b as Map<Any?, Any?>).containsKey(it.key) && deepEquals(it.value, b[it.key]) }
    }
    return a == b
  }

  /** Agrees with deepEquals: equal values hash equal. */
  fun deepHash(value: Any?): Int {
    return when (value) {
      is ByteArray -> value.contentHashCode()
      is Array<*> -> value.fold(1) { h, item -> 31 * h + deepHash(item) }
      is List<*> -> value.fold(1) { h, item -> 31 * h + deepHash(item) }
      is Map<*, *> -> value.entries.sumOf { (31 * deepHash(it.key)) xor deepHash(it.value) }
      else -> value?.hashCode() ?: 0
    }
  }
}
