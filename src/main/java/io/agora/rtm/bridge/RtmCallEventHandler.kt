/*
 * Call invitation events sent to Dart. Each method sends its arguments on its own channel and
 * completes the callback with the Dart reply: a one-element list is success, a longer one an error,
 * anything else (no Dart handler) a channel error.
 */
package io.agora.rtm.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class RtmCallEventHandler(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
  companion object {
    /** The codec used by RtmCallEventHandler. */
    val codec: MessageCodec<Any?> by lazy {
      AgoraRtmCallbackApiPigeonCodec()
    }
  }
  fun onInviteeAccepted(channelIdArg: String, responseArg: String, callback: (Result<Unit>) -> Unit) {
    send("onInviteeAccepted", listOf(channelIdArg, responseArg), callback)
  }
  fun onInviteeRejected(channelIdArg: String, callback: (Result<Unit>) -> Unit) {
    send("onInviteeRejected", listOf(channelIdArg), callback)
  }
  fun onInvitationCancelled(channelIdArg: String, callback: (Result<Unit>) -> Unit) {
    send("onInvitationCancelled", listOf(channelIdArg), callback)
  }
  fun onInviteeFailed(channelIdArg: String, callback: (Result<Unit>) -> Unit) {
    send("onInviteeFailed", listOf(channelIdArg), callback)
  }
  fun onReceiveNewInvitation(channelIdArg: String, contentArg: String, callback: (Result<Unit>) -> Unit) {
    send("onReceiveNewInvitation", listOf(channelIdArg, contentArg), callback)
  }
  fun onTokenExpired(callback: (Result<Unit>) -> Unit) {
    send("onTokenExpired", null, callback)
  }

  private fun send(method: String, args: List<Any?>?, callback: (Result<Unit>) -> Unit) {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.agora_rtm.RtmCallEventHandler.$method$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(args) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(AgoraRtmCallbackFlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(AgoraRtmCallbackApiPigeonUtils.INSTANCE.createConnectionError(channelName)))
      }
    }
  }
}
