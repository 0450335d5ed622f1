/*
 * Declares the native operations Flutter can call for the help feature and wires each one to its
 * own BasicMessageChannel. setUp registers three handlers whose channel names share a prefix and
 * an optional suffix. Each handler decodes its arguments with the shared codec and calls the
 * matching interface method. It then replies once through the callback with either a wrapped
 * result or a wrapped error. Passing a null api clears all three handlers instead.
 */
package com.cybelor.ai_help.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface GarriMexHostApi
 {
  fun initialize(callback: (Result<Boolean>) -> Unit)
  fun showConversation(request: GarriMexConversationRequest, callback: (Result<Boolean>) -> Unit)
  fun logout(callback: (Result<Unit>) -> Unit)

  companion object {
    /** The codec used by GarriMexHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      GarriMexHostApiPigeonCodec()
    }
    /** Sets up an instance of `GarriMexHostApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    @Suppress("UNCHECKED_CAST", "LocalVariableName", "WildcardImport")
    fun setUp(binaryMessenger: BinaryMessenger, api: GarriMexHostApi?, messageChannelSuffix: String = "") {
      // An empty suffix leaves the channel names unchanged. A suffix such as "x" yields names
      // ending in ".x", so several instances can register on one messenger without clashing.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.ai_help.GarriMexHostApi.initialize$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // The message is ignored because initialize takes no arguments. The reply is sent only
          // when the implementation invokes its callback, so an implementation that never calls it
          // leaves the Dart side waiting.
          channel.setMessageHandler { _, reply ->
            api.initialize() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(GarriMexHostApiPigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(GarriMexHostApiPigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          // Removing the handler detaches any implementation registered earlier from this channel.
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.ai_help.GarriMexHostApi.showConversation$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val requestArg = args[0] as GarriMexConversationRequest
            api.showConversation(requestArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(GarriMexHostApiPigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(GarriMexHostApiPigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.ai_help.GarriMexHostApi.logout$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.logout() { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(GarriMexHostApiPigeonUtils.wrapError(error))
              } else {
                // A Unit result has no payload, so success is always reported as a wrapped null.
                reply.reply(GarriMexHostApiPigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
