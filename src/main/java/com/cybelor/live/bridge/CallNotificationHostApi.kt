/*
 * Lets Dart show, update and cancel an incoming-call notification on the native side. setUp
 * registers one channel per method, each named after the method plus the optional suffix, and
 * routes incoming argument lists to the supplied implementation; passing null instead removes all
 * three handlers. Every handler answers synchronously with a one-element list holding null on
 * success, or an error reply built from whatever the implementation threw. The three channels
 * share one lazily created codec.
 */
package com.cybelor.live.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface CallNotificationHostApi {
    /** 更新用户信息 */
    fun updateUserDetail(roomId: String, userName: String, userAvatar: String?)
    /** 展示来电通知 */
    fun showCallNotification(roomId: String, userName: String, textIncomingCall: String, textAccept: String, textDecline: String, allowReject: Boolean)
    /** 取消来电通知 */
    fun cancelCallNotification(roomId: String)

    companion object {
        /** The codec used by CallNotificationHostApi. */
        val codec: MessageCodec<Any?> by lazy {
            // Created once on first use and shared by all three channels.
            NativeHostApiPigeonCodec()
        }

        /** Sets up an instance of `CallNotificationHostApi` to handle messages through the `binaryMessenger`. */
        @Suppress("LocalVariableName")
        @JvmOverloads
        fun setUp(binaryMessenger: BinaryMessenger, api: CallNotificationHostApi?, messageChannelSuffix: String = "") {
            // For suffix "x" the show channel becomes "...showCallNotification.x"; an empty suffix
            // adds nothing, not even the dot.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            // Each run block keeps its own channel variable, so the three registrations don't
            // clash.
            run {
                val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.live.CallNotificationHostApi.showCallNotification$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        // Arguments are read by position, so their order must match the Dart
                        // caller: room id, user name, the three texts, allowReject.
                        val roomIdArg = args[0] as String
                        val userNameArg = args[1] as String
                        val textIncomingCallArg = args[2] as String
                        val textAcceptArg = args[3] as String
                        val textDeclineArg = args[4] as String
                        // allowReject is cast to a non-null Boolean, so a null in this position
                        // throws.
                        val allowRejectArg = args[5] as Boolean
                        // The argument casts above run outside this try, so a mistyped or missing
                        // argument is not turned into an error reply by this handler; only
                        // failures from the implementation are wrapped.
                        val wrapped: List<Any?> = try {
                            api.showCallNotification(roomIdArg, userNameArg, textIncomingCallArg, textAcceptArg, textDeclineArg, allowRejectArg)
                            listOf(null)
                        } catch (exception: Throwable) {
                            NativeHostApiPigeonUtils.wrapError(exception)
                        }
                        // The reply is sent before the handler returns, so every message that gets
                        // past the casts is answered.
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.live.CallNotificationHostApi.updateUserDetail$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    // The name must be non-null here, while the avatar may be absent.
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val roomIdArg = args[0] as String
                        val userNameArg = args[1] as String
                        // The avatar path may arrive as null.
                        val userAvatarArg = args[2] as String?
                        val wrapped: List<Any?> = try {
                            api.updateUserDetail(roomIdArg, userNameArg, userAvatarArg)
                            listOf(null)
                        } catch (exception: Throwable) {
                            NativeHostApiPigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.live.CallNotificationHostApi.cancelCallNotification$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        // Only the room id is read, so any extra list entries are ignored.
                        val roomIdArg = args[0] as String
                        val wrapped: List<Any?> = try {
                            api.cancelCallNotification(roomIdArg)
                            listOf(null)
                        } catch (exception: Throwable) {
                            NativeHostApiPigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    // Calling setUp again with null detaches the implementation from every
                    // channel.
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
