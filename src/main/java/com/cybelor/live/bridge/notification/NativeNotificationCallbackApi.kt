/*
 * Sends the id of a tapped notification from native code to Flutter and turns Flutter's reply into
 * a Result passed to the caller's callback. Each call builds a fresh message channel whose name
 * ends with an optional dot-prefixed suffix, and all instances share one lazily built codec.
 */
package com.cybelor.live.bridge.notification

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/// 原生 -> Flutter 的回调
@Suppress("UNCHECKED_CAST")
class NativeNotificationCallbackApi(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
    companion object {
        /** The codec used by NativeNotificationCallbackApi. */
        val codec: MessageCodec<Any?> by lazy {
            NativeNotificationApiPigeonCodec()
        }
    }
    fun onNotificationTapped(notificationIdArg: String, callback: (Result<Unit>) -> Unit) {
        val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
        val channelName = "dev.flutter.pigeon.cream.NativeNotificationCallbackApi.onNotificationTapped$separatedMessageChannelSuffix"
        val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
        channel.send(listOf(notificationIdArg)) {
            if (it is List<*>) {
                // A reply list with more than one element is read as an error of code, message and
                // details; a one-element list means success.
                if (it.size > 1) {
                    callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                // Any reply that is not a list, including null, is reported as a connection error
                // naming this channel.
                callback(Result.failure(NativeNotificationApiPigeonUtils.createConnectionError(channelName)))
            } 
        }
    }
}
