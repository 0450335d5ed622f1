/*
 * Builds the list shapes replies use, [result] for success and [code, message, details] for
 * errors, and compares and hashes nested lists, maps and arrays by content so that deepEquals and
 * deepHash agree.
 */
package com.evdedex.rtc.pigeon

import android.util.Log

/** Shared helpers of the AgoraRtc pigeon API: reply wrapping, and equality and hashing by content. */
object AgoraRtcApiPigeonUtils {

  fun createConnectionError(channelName: String): FlutterError {
    return FlutterError("channel-error",  "Unable to establish connection on channel: '$channelName'.", "")
  }

  fun wrapResult(result: Any?): List<Any?> {
    return listOf(result)
  }

  /**
   * A FlutterError keeps its own code, message and details; any other throwable gets its simple
   * class name as code, its toString as message, and its cause plus stack trace as details.
   */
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
    if (a is IntArray && b is IntArray) {
      return a.contentEquals(b)
    }
    if (a is LongArray && b is LongArray) {
      return a.contentEquals(b)
    }
    if (a is DoubleArray && b is DoubleArray) {
      return a.contentEquals(b)
    }
    if (a is Array<*> && b is Array<*>) {
      return a.size == b.size &&
          a.indices.all{ deepEquals(a[it], b[it]) }
    }
    if (a is List<*> && b is List<*>) {
      return a.size == b.size &&
          a.indices.all{ deepEquals(a[it], b[it]) }
    }
    // containsKey is checked as well as the value, so {"a": null} and {"b": null} are unequal even
    // though both lookups give null.
    if (a is Map<*, *> && b is Map<*, *>) {
      return a.size == b.size && a.all {
          (b as Map<Any?, Any?>).containsKey(it.key) &&
          deepEquals(it.value, b[it.key])
      }
    }
    return a == b
  }

  /**
   * Lists fold in order, so [1, 2] and [2, 1] hash differently and the empty list hashes to 1,
   * while map entries are summed, so entry order does not change a map's hash.
   */
  fun deepHash(value: Any?): Int {
    return when (value) {
      null -> 0
      is ByteArray -> value.contentHashCode()
      is IntArray -> value.contentHashCode()
      is LongArray -> value.contentHashCode()
      is DoubleArray -> value.contentHashCode()
      is Array<*> -> value.fold(1) { acc, it -> 31 * acc + deepHash(it) }
      is List<*> -> value.fold(1) { acc, it -> 31 * acc + deepHash(it) }
      is Map<*, *> -> value.entries.sumOf { (deepHash(it.key) * 31) xor deepHash(it.value) }
      else -> value.hashCode()
    }
  }
}
