/*
 * Sends Flutter the event that a keep-alive request was invalidated, over a basic message channel,
 * and turns Flutter's reply into a Result for the caller's callback.
 */
package com.cybelor.live.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** 生成给 Flutter 使用的键活回调 API。 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "RedundantSuppression")
class KeepAliveCallbackApi(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
  companion object {
    val codec: MessageCodec<Any?> by lazy {
      NativeHostApiPigeonCodec()
    }
  }
  /** 在键活请求无法继续保持存活时通知 Flutter 侧。 */
  fun onServiceInvalidated(requestIdArg: Long, callback: (Result<Unit>) -> Unit) {
    // An empty suffix adds nothing to the channel name, while a suffix such as "a" appends ".a".
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.com.cream.live.KeepAliveCallbackApi.onServiceInvalidated$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(requestIdArg)) {
      if (it is List<*>) {
        // A reply list with more than one element carries an error code, message and details; a
        // shorter list means success.
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        // A reply that is not a list, such as the null a missing Flutter handler gives, is
        // reported as a connection error.
        callback(Result.failure(NativeHostApiPigeonUtils.createConnectionError(channelName)))
      }
    }
  }
}
