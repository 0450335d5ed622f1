/*
 * Declares the notification controls that Flutter calls and native code implements: show a
 * notification, cancel one, or cancel all. setUp binds one message channel per method, each named
 * with an optional dot-prefixed suffix. A handler unpacks the positional arguments, calls the
 * implementation and always replies with a list, either a success marker or a wrapped error.
 * Passing a null implementation clears all three handlers.
 */
package com.cybelor.live.bridge.notification

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/// Flutter -> 原生的控制（原生来实现）
interface NativeNotificationHostApi {
    /**
     * Called with the fully decoded notification request taken from the first message argument.
     */
    fun showCustomNotification(data: NativeNotificationData)
    /**
     * tag may be null; the id and tag come from the first two message arguments.
     */
    fun cancel(id: Long, tag: String?)
    fun cancelAll()

    companion object {
        /** The codec used by NativeNotificationHostApi. */
        val codec: MessageCodec<Any?> by lazy {
            NativeNotificationApiPigeonCodec()
        }
        /** Sets up an instance of `NativeNotificationHostApi` to handle messages through the `binaryMessenger`. */
        @JvmOverloads
        fun setUp(binaryMessenger: BinaryMessenger, api: NativeNotificationHostApi?, messageChannelSuffix: String = "") {
            // For example, suffix "alerts" yields ".alerts" appended to every channel name, while
            // an empty suffix appends nothing.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
            run {
                val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.cream.NativeNotificationHostApi.showCustomNotification$separatedMessageChannelSuffix", codec)
                // A non-null api installs a handler; otherwise the handler is removed so the
                // channel stops answering.
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        // The first argument must already be a NativeNotificationData, so a wrong
                        // type throws before the try block runs.
                        val dataArg = args[0] as NativeNotificationData
                        var wrapped: List<Any?>
                        // Any Throwable from the implementation, including FlutterError, is caught
                        // and turned into an error reply instead of escaping the handler.
                        try {
                            api.showCustomNotification(dataArg)
                            // A one-element list holding null marks success.
                            wrapped = listOf<Any?>(null)
                        } catch (exception: Throwable) {
                            wrapped = NativeNotificationApiPigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.cream.NativeNotificationHostApi.cancel$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val idArg = args[0] as Long
                        val tagArg = args[1] as String?
                        var wrapped: List<Any?>
                        try {
                            api.cancel(idArg, tagArg)
                            wrapped = listOf<Any?>(null)
                        } catch (exception: Throwable) {
                            wrapped = NativeNotificationApiPigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.cream.NativeNotificationHostApi.cancelAll$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    // The incoming message is ignored because cancelAll takes no arguments.
                    channel.setMessageHandler { _, reply ->
                        var wrapped: List<Any?>
                        try {
                            api.cancelAll()
                            wrapped = listOf<Any?>(null)
                        } catch (exception: Throwable) {
                            wrapped = NativeNotificationApiPigeonUtils.wrapError(exception)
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
