package com.cybelor.live.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Implemented natively and called from Dart, with each method on its own channel.
 */
interface CallNotificationHostApi {
    /** 更新用户信息 */
    fun updateUserDetail(accId: String, nickname: String?)
    /** 展示来电通知 */
    fun showCallNotification(callId: String, userId: String, nickname: String, avatar: String, inviteType: String)
    /** 取消来电通知 */
    fun cancelCallNotification()

    companion object {
        /** The codec used by CallNotificationHostApi. */
        val codec: MessageCodec<Any?> by lazy {
            NativeHostApiPigeonCodec()
        }

        /** Sets up an instance of `CallNotificationHostApi` to handle messages through the `binaryMessenger`. */
        @Suppress("LocalVariableName")
        @JvmOverloads
        fun setUp(binaryMessenger: BinaryMessenger, api: CallNotificationHostApi?, messageChannelSuffix: String = "") {
            // A non-empty suffix is added after a dot, so separate instances can use separate
            // channel names.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            // Each run block keeps its channel local, so the same name can be reused for all three
            // methods.
            run {
                val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.live.CallNotificationHostApi.showCallNotification$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        // Arguments are read by position, so their order must match the Dart
                        // caller: call id, user id, nickname, avatar, invite type.
                        val callIdArg = args[0] as String
                        val userIdArg = args[1] as String
                        val nicknameArg = args[2] as String
                        val avatarArg = args[3] as String
                        val inviteTypeArg = args[4] as String
                        // An exception from the implementation becomes an error reply to Dart.
                        val wrapped: List<Any?> = try {
                            api.showCallNotification(callIdArg, userIdArg, nicknameArg, avatarArg, inviteTypeArg)
                            // A one-element list holding null is the success reply for a method
                            // with no return value.
                            listOf(null)
                        } catch (exception: Throwable) {
                            NativeHostApiPigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    // A null api clears the handler, so the method no longer answers.
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.live.CallNotificationHostApi.updateUserDetail$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val accIdArg = args[0] as String
                        // The nickname may arrive as null.
                        val nicknameArg = args[1] as String?
                        val wrapped: List<Any?> = try {
                            api.updateUserDetail(accIdArg, nicknameArg)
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
                    // This method takes no arguments, so the message is ignored.
                    channel.setMessageHandler { _, reply ->
                        val wrapped: List<Any?> = try {
                            api.cancelCallNotification()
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
        }
    }
}
