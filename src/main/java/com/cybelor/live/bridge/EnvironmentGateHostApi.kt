/*
 * Exposes a host interface to Flutter over two message channels: an asynchronous environment check
 * and a synchronous request to open development settings. setUp registers a handler on each
 * channel, or clears both when no implementation is given. Each handler calls the matching
 * interface method and replies with a list built by the pigeon utilities, holding either the
 * result or an error. Both channels share the lazily created codec.
 */
package com.cybelor.live.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface EnvironmentGateHostApi {

  fun check(callback: (Result<EnvironmentCheckResult?>) -> Unit)

  fun openDevelopmentSettings(): Boolean

  companion object {
    /** The codec used by EnvironmentGateHostApi. */
    val codec: MessageCodec<Any?> by kotlin.lazy {
      NativeHostApiPigeonCodec()
    }

    /**
     * The incoming message is ignored. The reply is sent only when the implementation invokes the
     * callback, so the check may finish later, and no reply is sent if the callback is never
     * called.
     */
    private fun EnvironmentGateHostApi.handleCheck(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      val callback = { result: Result<EnvironmentCheckResult?> ->
        val exception = result.exceptionOrNull()
        if (exception != null) {
          reply.reply(NativeHostApiPigeonUtils.wrapError(exception))
        } else {
          val data = result.getOrNull()
          reply.reply(NativeHostApiPigeonUtils.wrapResult(data))
        }
      }
      check(callback)
    }

    private fun EnvironmentGateHostApi.handleOpenDevelopmentSettings(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
      // Any Throwable from the implementation becomes an error reply rather than escaping the
      // handler.
      val wrapped: List<Any?> = try {
        listOf(openDevelopmentSettings())
      } catch (exception: Throwable) {
        NativeHostApiPigeonUtils.wrapError(exception)
      }
      reply.reply(wrapped)
    }

    /**
     * Sets up an instance of `EnvironmentGateHostApi` to handle messages through the `binaryMessenger`.
     * Passing a `null` `api` removes the handler.
     */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: EnvironmentGateHostApi?, messageChannelSuffix: String = "") {
      // A suffix "x" makes both channel names end in ".x", while an empty suffix leaves the base
      // names unchanged.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.live.EnvironmentGateHostApi.check$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            api.handleCheck(message, reply)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.com.cream.live.EnvironmentGateHostApi.openDevelopmentSettings$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            api.handleOpenDevelopmentSettings(message, reply)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
