/*
 * Sends native-to-Dart calls over a Flutter BasicMessageChannel and turns Dart's reply into a
 * Kotlin Result passed to the caller's callback.
 */
package com.pelbenix.player.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** native 调用 Dart 的回调。 */
@Suppress("UNCHECKED_CAST")
class PelbenixFlutterApi(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
  /**
   * One codec, shared by every instance and built on first use.
   */
  companion object {
    /** The codec used by PelbenixFlutterApi. */
    val codec: MessageCodec<Any?> by lazy {
      PelbenixApiPigeonCodec()
    }
  }
  /** 播放出错 */
  fun onError(viewIdArg: Long, messageArg: String, callback: (Result<Unit>) -> Unit) {
    // A suffix "a" gives a channel name ending in "onError.a"; an empty suffix leaves the name
    // unchanged.
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.pelbenix_player.PelbenixFlutterApi.onError$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(viewIdArg, messageArg)) {
      // A reply list longer than one element carries a Dart error as code, message and details. A
      // one-element list means success, and any other reply counts as a failed connection.
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(PelbenixApiPigeonUtils.INSTANCE.createConnectionError(channelName)))
      }
    }
  }
}
