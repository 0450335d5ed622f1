/*
 * Exposes a start/stop pair to Dart over two message channels: setUp binds each channel to an
 * implementation, or clears both handlers when given null. start is asynchronous, so its reply
 * goes out only when the implementation invokes the callback, while stop runs inline and replies
 * at once. Both channels share one lazily created codec and the same optional name suffix.
 */
package com.cybelor.live.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface CallCameraForegroundHostApi {
    fun start(callback: (Result<Unit>) -> Unit)

    fun stop()

    companion object {
        // Built on first access and then reused by every channel this API sets up.
        val codec: MessageCodec<Any?> by lazy {
            NativeHostApiPigeonCodec()
        }

        @Suppress("LocalVariableName")
        @JvmOverloads
        fun setUp(
            binaryMessenger: BinaryMessenger,
            api: CallCameraForegroundHostApi?,
            messageChannelSuffix: String = "",
        ) {
            // A suffix of "cam" makes the channel name end in ".start.cam"; an empty suffix leaves
            // the base name unchanged, with no trailing dot.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) {
                ".$messageChannelSuffix"
            } else {
                ""
            }
            BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.com.cream.live.CallCameraForegroundHostApi.start$separatedMessageChannelSuffix",
                codec,
            ).apply {
                if (api != null) {
                    // The reply handle is kept and answered later, whenever the implementation
                    // reports its Result; if the callback is never called, no reply is ever sent.
                    setMessageHandler { message, reply ->
                        api.start { replyStartResult(reply, it) }
                    }
                } else {
                    setMessageHandler(null)
                }
            }
            BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.com.cream.live.CallCameraForegroundHostApi.stop$separatedMessageChannelSuffix",
                codec,
            ).apply {
                if (api != null) {
                    setMessageHandler { message, reply ->
                        val wrapped: List<Any?> = try {
                            api.stop()
                            // A one-element list holding null signals success with no return
                            // value.
                            listOf(null)
                        } catch (exception: Throwable) {
                            // Any Throwable thrown by stop becomes an error reply instead of
                            // escaping the handler.
                            NativeHostApiPigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    setMessageHandler(null)
                }
            }
        }

        private fun replyStartResult(
            reply: BasicMessageChannel.Reply<Any?>,
            result: Result<Unit>,
        ) {
            // A failed Result is answered as an error and returns early, so only a successful one
            // reaches the success reply.
            val exception = result.exceptionOrNull()
            if (exception != null) {
                reply.reply(NativeHostApiPigeonUtils.wrapError(exception))
                return
            }
            reply.reply(NativeHostApiPigeonUtils.wrapResult(null))
        }
    }
}
