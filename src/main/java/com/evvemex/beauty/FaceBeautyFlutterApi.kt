/*
 * Sends events to Dart over one Pigeon channel per method, each named after the method plus the
 * optional suffix. Every call wraps its single argument in a one-element list, encodes it with the
 * shared lazily created codec and maps the reply for the callback: a list longer than one is a
 * FlutterError from Dart, a shorter list is success, and any other reply is a connection error.
 */
package com.evvemex.beauty

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Generated class from Pigeon that represents Flutter messages that can be called from Kotlin. */
class FaceBeautyFlutterApi(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
  companion object {
    /** The codec used by FaceBeautyFlutterApi. */
    val codec: MessageCodec<Any?> by lazy {
      // Built on first use and shared by every instance, so all four methods encode with the same
      // type tags.
      FaceBeautyHostApiPigeonCodec()
    }
  }
  fun onCameraStatusChanged(statusArg: FaceBeautyCameraStatus, callback: (Result<Unit>) -> Unit)
{
    // With suffix "front" the channel name gains ".front"; an empty suffix leaves the base name.
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.face_beauty.FaceBeautyFlutterApi.onCameraStatusChanged$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    // The status value goes into the list as is, so the codec has to know how to encode its type.
    channel.send(listOf(statusArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          // Error replies are [code, message, details]; details is cast to String?, so it must be
          // a string or null.
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        // A reply that is not a list, such as null when Dart has no handler on this name, is
        // turned into a connection error.
        callback(Result.failure(FaceBeautyHostApiPigeonUtils.createConnectionError(channelName)))
      }
    }
  }
  fun onCameraError(messageArg: String, callback: (Result<Unit>) -> Unit)
{
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.face_beauty.FaceBeautyFlutterApi.onCameraError$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    // Same reply handling as onCameraStatusChanged; only the channel name and the plain string
    // payload differ.
    channel.send(listOf(messageArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(FaceBeautyHostApiPigeonUtils.createConnectionError(channelName)))
      }
    }
  }
  fun onCallRecordingWindowResult(resultArg: FaceBeautyCallRecordingWindowResult, callback: (Result<Unit>) -> Unit)
{
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.face_beauty.FaceBeautyFlutterApi.onCallRecordingWindowResult$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    // The result object, like the status enum, relies on the shared codec for its encoding.
    channel.send(listOf(resultArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(FaceBeautyHostApiPigeonUtils.createConnectionError(channelName)))
      }
    }
  }
  fun onFaceDetected(faceCountArg: Long, callback: (Result<Unit>) -> Unit)
{
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.face_beauty.FaceBeautyFlutterApi.onFaceDetected$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    // The count is a Long, which Flutter's standard codec writes as a 64-bit integer.
    channel.send(listOf(faceCountArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(FaceBeautyHostApiPigeonUtils.createConnectionError(channelName)))
      }
    }
  }
}
