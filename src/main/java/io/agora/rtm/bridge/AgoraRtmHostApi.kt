/*
 * Native RTM call invitations Dart calls. setUp registers one BasicMessageChannel per method,
 * each with an AgoraRtmHostApiMessageHandler whose opcode picks the handle function below.
 */
package io.agora.rtm.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * AgoraRtmPlugin supplies an AgoraRtmHostApiImpl as the implementation. Each method must complete
 * its callback, because that callback is the only route by which the Dart call gets its reply, on
 * success or on failure.
 */
interface AgoraRtmHostApi {
  fun initialize(appId: String, callback: (Result<Boolean>) -> Unit)
  fun login(userId: String, token: String, callback: (Result<Boolean>) -> Unit)
  fun logout(callback: (Result<Boolean>) -> Unit)
  fun sendCallInvite(peerId: String, channelId: String, content: String, callback: (Result<Boolean>) -> Unit)
  fun cancelCallInvite(channelId: String, callback: (Result<Boolean>) -> Unit)
  fun acceptCallInvite(channelId: String, callback: (Result<Boolean>) -> Unit)
  fun rejectCallInvite(channelId: String, callback: (Result<Boolean>) -> Unit)
  fun release(callback: (Result<Boolean>) -> Unit)

  companion object {
    /** The codec used by AgoraRtmHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      // Built on first access to codec and shared by every channel that setUp creates.
      AgoraRtmHostApiPigeonCodec()
    }
    /** Sets up an instance of `AgoraRtmHostApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: AgoraRtmHostApi?, messageChannelSuffix: String = "") {
      // An empty suffix leaves the names bare. A suffix such as "second" gives
      // "dev.flutter.pigeon.agora_rtm.AgoraRtmHostApi.login.second", so each suffix gets its own
      // set of channels.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // The index of each method is the opcode AgoraRtmHostApiMessageHandler dispatches on.
      val methods = listOf("rejectCallInvite", "initialize", "release", "login", "logout", "sendCallInvite", "cancelCallInvite", "acceptCallInvite")
      // Each name gets one channel. Reordering the names or inserting one changes the opcode each
      // handler receives, so this list and the handler's dispatch must change together.
      methods.forEachIndexed { opcode, method ->
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.agora_rtm.AgoraRtmHostApi.$method$separatedMessageChannelSuffix", codec)
        // A null api clears the handlers; AgoraRtmPlugin detaches from the engine this way.
        channel.setMessageHandler(if (api != null) AgoraRtmHostApiMessageHandler(api, opcode) else null)
      }
    }

    fun handleInitialize(api: AgoraRtmHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      // Dart sends the arguments as a list in parameter order. A message that is not a list, or an
      // element that is not a String, throws ClassCastException here, before api is called.
      val args = message as List<Any?>
      api.initialize(args[0] as String, replyWith(reply))
    }

    fun handleLogin(api: AgoraRtmHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      api.login(args[0] as String, args[1] as String, replyWith(reply))
    }

    fun handleLogout(api: AgoraRtmHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      // Takes no arguments, so message is not read.
      api.logout(replyWith(reply))
    }

    fun handleSendCallInvite(api: AgoraRtmHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      api.sendCallInvite(args[0] as String, args[1] as String, args[2] as String, replyWith(reply))
    }

    fun handleCancelCallInvite(api: AgoraRtmHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      api.cancelCallInvite(args[0] as String, replyWith(reply))
    }

    fun handleAcceptCallInvite(api: AgoraRtmHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      api.acceptCallInvite(args[0] as String, replyWith(reply))
    }

    fun handleRejectCallInvite(api: AgoraRtmHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      api.rejectCallInvite(args[0] as String, replyWith(reply))
    }

    fun handleRelease(api: AgoraRtmHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      api.release(replyWith(reply))
    }

    /** Replies once with the wrapped result, or the wrapped error. */
    private fun replyWith(reply: BasicMessageChannel.Reply<Any?>): (Result<Boolean>) -> Unit = { result ->
      val error = result.exceptionOrNull()
      if (error != null) {
        // Any exception carried by the Result goes through wrapError, and no value is sent.
        reply.reply(AgoraRtmHostApiPigeonUtils.INSTANCE.wrapError(error))
      } else {
        // A successful Result<Boolean> holds a non-null Boolean, so getOrNull gives that Boolean
        // here.
        reply.reply(AgoraRtmHostApiPigeonUtils.INSTANCE.wrapResult(result.getOrNull()))
      }
    }
  }
}
