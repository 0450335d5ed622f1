/*
 * Declares the native operations Dart can call: fetching header info asynchronously and reading
 * the system language code synchronously. setUp registers a handler for each on its own named
 * message channel. When api is null, it clears both handlers instead, so calling it again with
 * null detaches an earlier implementation. Both channels use one lazily built codec, and each
 * channel name takes the same optional dot-prefixed suffix.
 */
package com.zallavan.header.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Generated interface from Pigeon that represents a handler of messages from Flutter.
 */
interface EveHeaderHostApi {
    /**
     * The reply is sent only from inside this callback, so an implementation that never invokes it
     * leaves the Dart caller without an answer.
     */
    fun getHeaderInfo(callback: (Result<HeaderInfo>) -> Unit)
    fun getSystemLanguageCode(): String

    companion object {
        /** The codec used by EveHeaderHostApi. */
        val codec: MessageCodec<Any?> by lazy {
            EveHeaderHostApiPigeonCodec()
        }
        /** Sets up an instance of `EveHeaderHostApi` to handle messages through the `binaryMessenger`. */
        @JvmOverloads
        fun setUp(binaryMessenger: BinaryMessenger, api: EveHeaderHostApi?, messageChannelSuffix: String = "") {
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            run {
                val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.eve.header.EveHeaderHostApi.getHeaderInfo$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { _, reply ->
                        api.getHeaderInfo{ result: Result<HeaderInfo> ->
                            val error = result.exceptionOrNull()
                            // A failed Result goes back as a wrapped error, and a successful one
                            // sends its HeaderInfo through wrapResult.
                            if (error != null) {
                                reply.reply(EveHeaderHostApiPigeonUtils.wrapError(error))
                            } else { 
                                val data = result.getOrNull()
                                reply.reply(EveHeaderHostApiPigeonUtils.wrapResult(data))
                            }
                        }
                    }
                } else {
                    // A null api removes any handler already set on this channel.
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.eve.header.EveHeaderHostApi.getSystemLanguageCode$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { _, reply ->
                        val wrapped: List<Any?> = try {
                            listOf(api.getSystemLanguageCode())
                        } catch (exception: Throwable) {
                            EveHeaderHostApiPigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
