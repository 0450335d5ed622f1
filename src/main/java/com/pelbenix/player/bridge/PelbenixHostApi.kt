/*
 * Declares the Dart-to-native player calls and wires each one to its own BasicMessageChannel.
 * setUp installs or clears a handler per channel. Each incoming message is a positional argument
 * list that handlePlay or handleStop unpacks and passes to the api. The reply is a one-element
 * list holding null on success, or the wrapped error list on failure.
 */
package com.pelbenix.player.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Dart 调用 native 的方法。 */
interface PelbenixHostApi {
  /** 在 viewId 的播放器中播放 mp4 */
  fun play(viewId: Long, mp4Path: String)
  /** 停止 viewId 的播放器 */
  fun stop(viewId: Long)

  /**
   * One codec, shared by both channels and built on first use.
   */
  companion object {
    /** The codec used by PelbenixHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      PelbenixApiPigeonCodec()
    }
    /** 注册各方法的消息处理程序；api 为 null 时移除处理程序。 */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: PelbenixHostApi?, messageChannelSuffix: String = "") {
      // With suffix "x" the play channel name ends in "play.x"; an empty suffix adds nothing.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // HostApiMessageHandler routes kind 0 to handlePlay and kind 1 to handleStop.
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.pelbenix_player.PelbenixHostApi.play$separatedMessageChannelSuffix", codec)
        channel.setMessageHandler(api?.let { HostApiMessageHandler(it, 0) })
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.pelbenix_player.PelbenixHostApi.stop$separatedMessageChannelSuffix", codec)
        channel.setMessageHandler(api?.let { HostApiMessageHandler(it, 1) })
      }
    }

    fun handlePlay(api: PelbenixHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      // Arguments arrive in Dart's order: viewId at index 0 and path at index 1. These casts sit
      // outside the try, so a message of another shape throws here instead of being wrapped.
      val args = message as List<Any?>
      val viewIdArg = args[0] as Long
      val mp4PathArg = args[1] as String
      // Any Throwable from the api is caught and sent back to Dart as an error reply.
      val wrapped: List<Any?> = try {
        api.play(viewIdArg, mp4PathArg)
        // A Unit result is encoded as a list holding a single null.
        listOf(null)
      } catch (exception: Throwable) {
        PelbenixApiPigeonUtils.INSTANCE.wrapError(exception)
      }
      reply.reply(wrapped)
    }

    fun handleStop(api: PelbenixHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val args = message as List<Any?>
      // stop takes only the view id at index 0.
      val viewIdArg = args[0] as Long
      val wrapped: List<Any?> = try {
        api.stop(viewIdArg)
        listOf(null)
      } catch (exception: Throwable) {
        PelbenixApiPigeonUtils.INSTANCE.wrapError(exception)
      }
      reply.reply(wrapped)
    }
  }
}
