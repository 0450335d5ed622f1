/*
 * Extends Flutter's standard codec with two tagged types: AgoraInitRequest as byte 129 and
 * AgoraJoinRequest as byte 130, each followed by its toList() fields. Reading rebuilds the value
 * with fromList, or yields null when the payload is not a list; all other tags and values go to
 * the standard codec.
 */
package com.evdedex.rtc.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** The standard codec plus the two request classes of AgoraRtcHostApi. */
open class AgoraRtcApiPigeonCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          AgoraInitRequest.fromList(it)
        }
      }
      130.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          AgoraJoinRequest.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    when (value) {
      is AgoraInitRequest -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      is AgoraJoinRequest -> {
        stream.write(130)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
