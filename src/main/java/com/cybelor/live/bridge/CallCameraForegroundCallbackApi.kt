/*
 * Sends one message without arguments to Dart over a Pigeon channel and turns the reply into a
 * Result for the caller's callback. The channel name ends in the optional suffix, so instances
 * built with different suffixes reach different Dart handlers. A list reply means success or an
 * error triple from Dart; any other reply counts as a connection error.
 */
package com.cybelor.live.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Tells Dart that the call camera foreground service went away without a stop from Dart. */
class CallCameraForegroundCallbackApi(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
    companion object {
        /** The codec used by CallCameraForegroundCallbackApi. */
        val codec: MessageCodec<Any?> by lazy {
            NativeHostApiPigeonCodec()
        }
    }
    fun onServiceInvalidated(callback: (Result<Unit>) -> Unit) {
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName = "dev.flutter.pigeon.com.cream.live.CallCameraForegroundCallbackApi.onServiceInvalidated$separatedMessageChannelSuffix"
        val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
        channel.send(null) {
            if (it is List<*>) {
                // More than one entry means [code, message, details] from Dart; a single [null]
                // entry means success.
                if (it.size > 1) {
                    callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                // A reply that is not a list, such as null when Dart has no handler on this
                // channel name, is reported as a connection error.
                callback(Result.failure(NativeHostApiPigeonUtils.createConnectionError(channelName)))
            }
        }
    }
}
