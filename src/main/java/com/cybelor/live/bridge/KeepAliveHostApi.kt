/*
 * Declares the keep-alive calls Flutter makes into Android and binds them to basic message
 * channels. setUp registers start and stop on channels whose names share an optional suffix, and a
 * null api removes both handlers. start replies only when the implementation invokes its callback.
 * stop replies at once with a null result or a wrapped error.
 */
package com.cybelor.live.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * 通过 Android 前台服务保活。
 *
 * 传入 title 与 content 进行通知展示，并调用 [stop] 停止。请求级别的回调提供服务确认或失败通知；
 * 失效通过 [KeepAliveCallbackApi] 事件投递。
 */
interface KeepAliveHostApi {
  fun start(requestId: Long, title: String, content: String, callback: (Result<Unit>) -> Unit)
  fun stop()

  companion object {
    val codec: MessageCodec<Any?> by lazy {
      NativeHostApiPigeonCodec()
    }
    /** 设置 [api] 以处理来自 Flutter 的键活宿主消息。 */
    @Suppress("LocalVariableName")
    fun setUp(binaryMessenger: BinaryMessenger, api: KeepAliveHostApi?, messageChannelSuffix: String = "") {
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.live.KeepAliveHostApi.start$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The message must be a list of request id, title and content in that order.
            val requestIdArg = args[0] as Long
            val titleArg = args[1] as String
            val contentArg = args[2] as String
            // The reply is held until the callback runs, so Flutter's call completes only when the
            // request is confirmed, fails or times out.
            api.start(requestIdArg, titleArg, contentArg) { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(NativeHostApiPigeonUtils.wrapError(error))
              } else {
                reply.reply(NativeHostApiPigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.live.KeepAliveHostApi.stop$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            var wrapped: List<Any?>
            // Any Throwable from stop is sent back as an error reply instead of escaping the
            // handler.
            try {
              api.stop()
              wrapped = listOf<Any?>(null)
            } catch (exception: Throwable) {
              wrapped = NativeHostApiPigeonUtils.wrapError(exception)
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
