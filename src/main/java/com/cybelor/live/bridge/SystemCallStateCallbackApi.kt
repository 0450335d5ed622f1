/*
 * Sends call-state changes from the platform side to Dart over a Flutter basic message channel and
 * turns the reply into a Kotlin Result for the caller.
 */
package com.cybelor.live.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class SystemCallStateCallbackApi(
    private val binaryMessenger: BinaryMessenger,
    private val messageChannelSuffix: String = ""
) {
    companion object {
        /** The codec used by SystemCallStateCallbackApi. */
        val codec: MessageCodec<Any?> by lazy {
            NativeHostApiPigeonCodec()
        }
    }
    fun onSystemCallStatusChanged(status: SystemCallStatus, callback: (Result<Unit>) -> Unit) {
        // A suffix such as main gives the channel a .main ending so several instances can coexist;
        // an empty suffix leaves the base name.
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName = "dev.flutter.pigeon.com.cream.live.SystemCallStateCallbackApi.onSystemCallStatusChanged$separatedMessageChannelSuffix"
        val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
        // The status goes out as a one-element list. A reply list with more than one element is an
        // error triple of code, message and details, and a shorter list means success. A non-list
        // reply, such as null when no Dart handler answers, becomes a connection error.
        channel.send(listOf(status)) {
            if (it is List<*>) {
                val wrapped: List<Any?> = it
                if (wrapped.size > 1) {
                    val code: String = wrapped[0] as String
                    val message: String = wrapped[1] as String
                    val details: String? = wrapped[2] as String?
                    callback(Result.failure(FlutterError(code, message, details)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(NativeHostApiPigeonUtils.createConnectionError(channelName)))
            }
        }
    }
}
