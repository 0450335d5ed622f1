/*
 * Sends call-notification events from native code to Dart. Each method builds a channel named
 * after the event plus the optional suffix, sends the call id as a one-element list, and hands the
 * raw reply to a top-level function that turns it into a Result for the caller's callback. A new
 * channel object is made on every call, so the class holds no state beyond the messenger and
 * suffix.
 */
package com.cybelor.live.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class CallNotificationCallbackApi(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
    companion object {
        /** The codec used by CallNotificationCallbackApi. */
        val codec: MessageCodec<Any?> by lazy {
            NativeHostApiPigeonCodec()
        }
    }
    /** Sent when the call is declined by the user. */
    fun onDeclineCall(callIdArg: String, callback: (Result<Unit>) -> Unit) {
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName: String = "dev.flutter.pigeon.com.cream.live.CallNotificationCallbackApi.onDeclineCall$separatedMessageChannelSuffix"
        val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
        // The callback runs only when the reply arrives, not when send returns.
        channel.send(listOf(callIdArg)) {
            invokeDeclineCall(callback, channelName, it)
        }
    }
    /** Sent when the call is accepted by the user. */
    fun onAcceptCall(callIdArg: String, callback: (Result<Unit>) -> Unit) {
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName: String = "dev.flutter.pigeon.com.cream.live.CallNotificationCallbackApi.onAcceptCall$separatedMessageChannelSuffix"
        val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
        channel.send(listOf(callIdArg)) {
            invokeAcceptCall(callback, channelName, it)
        }
    }
}
private fun invokeDeclineCall(callback: (Result<Unit>) -> Unit, channelName: String, it: Any?) {
    // Replies are decoded by shape: a list longer than one element carries an error code, message
    // and optional details at indices 0 to 2, while any shorter list, such as one holding only
    // null, counts as success.
    if (it is List<*>) {
        if (it.size > 1) {
            val error = FlutterError(it[0] as String, it[1] as String, it[2] as String?)
            callback(Result.failure(error))
        } else {
            callback(Result.success(Unit))
        }
    } else {
        // Any reply that is not a list, including null, is reported as a connection error naming
        // the channel.
        callback(Result.failure(NativeHostApiPigeonUtils.createConnectionError(channelName)))
    }
}
/**
 * Decodes the accept reply with the same rules as invokeDeclineCall.
 */
private fun invokeAcceptCall(callback: (Result<Unit>) -> Unit, channelName: String, it: Any?) {
    if (it is List<*>) {
        if (it.size > 1) {
            val error = FlutterError(it[0] as String, it[1] as String, it[2] as String?)
            callback(Result.failure(error))
        } else {
            callback(Result.success(Unit))
        }
    } else {
        callback(Result.failure(NativeHostApiPigeonUtils.createConnectionError(channelName)))
    }
}
