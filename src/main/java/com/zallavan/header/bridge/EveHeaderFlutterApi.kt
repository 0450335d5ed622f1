/*
 * Sends a no-argument notice to the Dart side that the system language changed, and turns whatever
 * Dart replies into a Kotlin Result for the caller.
 */
package com.zallavan.header.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class EveHeaderFlutterApi(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
    companion object {
        /** The codec used by EveHeaderFlutterApi. */
        val codec: MessageCodec<Any?> by lazy {
            EveHeaderHostApiPigeonCodec()
        }
    }
    fun onSystemLanguageChanged(callback: (Result<Unit>) -> Unit) {
        // A suffix of "main" appends ".main" to the channel name, and an empty suffix adds
        // nothing, so the name must match the one Dart listens on.
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName = "dev.flutter.pigeon.com.eve.header.EveHeaderFlutterApi.onSystemLanguageChanged$separatedMessageChannelSuffix"
        val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
        channel.send(null) {
            // A list with more than one element is read as error code, message and details, and
            // any other list means success. A reply that is not a list becomes a connection error.
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(EveHeaderHostApiPigeonUtils.createConnectionError(channelName)))
            } 
        }
    }
}
