/*
 * Declares the query Dart can make for the system call status. setUp wires an implementation to a
 * Flutter message channel so each incoming message is answered with the current status.
 */
package com.cybelor.live.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * 系统通话状态查询 API
 * 用于检测系统通话状态和权限
 */
interface SystemCallStateHostApi {
    /**
     * 获取系统通话状态
     * @return 系统通话状态信息
     */
    fun getSystemCallStatus(): SystemCallStatus

    companion object {
        /** The codec used by SystemCallStateHostApi. */
        val codec: MessageCodec<Any?> by lazy {
            NativeHostApiPigeonCodec()
        }

        /** Sets up an instance of `SystemCallStateHostApi` to handle messages through the `binaryMessenger`. */
        @JvmOverloads
        fun setUp(binaryMessenger: BinaryMessenger, api: SystemCallStateHostApi?, messageChannelSuffix: String = "") {
            // Same suffix rule as the callback API: a non-empty suffix is appended after a dot, so
            // channel names on both sides match.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            run {
                val channelName =
                    "dev.flutter.pigeon.com.cream.live.SystemCallStateHostApi.getSystemCallStatus$separatedMessageChannelSuffix"
                val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
                // Passing a null api clears any handler on the channel, so this side no longer
                // answers later messages.
                if (api != null) {
                    // A success reply is a one-element list holding the status. Any Throwable from
                    // the implementation is turned into an error list by wrapError and sent in its
                    // place, so the failure reaches Dart instead of escaping the handler.
                    channel.setMessageHandler { _, reply ->
                        val wrapped: List<Any?> = try {

                            listOf(api.getSystemCallStatus())
                        } catch (exception: Throwable) {
                            NativeHostApiPigeonUtils.wrapError(exception)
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
