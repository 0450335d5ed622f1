/*
 * Defines the native operations Dart can invoke and wires each one to its own message channel.
 * setUp creates one BasicMessageChannel per method, all sharing the lazily built codec. Each
 * channel gets a handler that unpacks the argument list, calls the matching method on the given
 * implementation and replies with the result in a one-element list. Anything thrown by the
 * implementation is caught and passed to AgoraRtcApiPigeonUtils.wrapError, and that value is sent
 * as the reply instead. Passing a null implementation clears the handlers on the same channel
 * names.
 */
package com.evdedex.rtc.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Dart 调用 native 的方法。 */
interface AgoraRtcHostApi {
  /** 初始化引擎 */
  fun initEngine(request: AgoraInitRequest): Boolean
  /** 加入频道 */
  fun joinChannel(request: AgoraJoinRequest): Boolean
  /** 启用或禁用提示音量的回调 */
  fun setAudioVolumeIndicationEnabled(enabled: Boolean)
  /** 开始录制音频 */
  fun startLocalAudioRecording(path: String): Boolean
  /** 停止录音 */
  fun stopLocalAudioRecording(): Boolean
  /** 离开频道 */
  fun leaveChannel(): Boolean
  /** 切换相机 */
  fun switchCamera(): Boolean
  /** 释放native端的资源。 */
  fun destroy()

  companion object {
    /** The codec used by AgoraRtcHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      // Built on first access and then reused by every channel set up below, so all of them encode
      // and decode with the same instance.
      AgoraRtcApiPigeonCodec()
    }
    /** 注册各方法的消息处理程序；api 为 null 时移除处理程序。 */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: AgoraRtcHostApi?, messageChannelSuffix: String = "") {
      // The suffix lets several instances share one messenger. With "main" the initEngine channel
      // name ends in "initEngine.main", while an empty suffix leaves the names with no trailing
      // dot.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.initEngine$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // Setting a handler replaces any handler already registered under this channel name on
          // the messenger.
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The decoded message must be a list whose first element the codec has already turned
            // into an AgoraInitRequest.
            val requestArg = args[0] as AgoraInitRequest
            // Throwable is caught, not only Exception, so errors raised by the engine are also
            // wrapped and a reply is still sent.
            val wrapped: List<Any?> = try {
              listOf(api.initEngine(requestArg))
            } catch (exception: Throwable) {
              AgoraRtcApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          // With a null api the handler is removed, so later calls from Dart on this channel get
          // no native handling.
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.joinChannel$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val requestArg = args[0] as AgoraJoinRequest
            val wrapped: List<Any?> = try {
              listOf(api.joinChannel(requestArg))
            } catch (exception: Throwable) {
              AgoraRtcApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.setAudioVolumeIndicationEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val enabledArg = args[0] as Boolean
            val wrapped: List<Any?> = try {
              api.setAudioVolumeIndicationEnabled(enabledArg)
              // A method with no return value still replies with a one-element list holding null,
              // which keeps the reply shape the same as for the Boolean results.
              listOf(null)
            } catch (exception: Throwable) {
              AgoraRtcApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.startLocalAudioRecording$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The recording path is taken unchanged as a String from the first list element and
            // handed straight to the implementation.
            val pathArg = args[0] as String
            val wrapped: List<Any?> = try {
              listOf(api.startLocalAudioRecording(pathArg))
            } catch (exception: Throwable) {
              AgoraRtcApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.stopLocalAudioRecording$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // Methods without parameters ignore the incoming message entirely and only reply.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.stopLocalAudioRecording())
            } catch (exception: Throwable) {
              AgoraRtcApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.leaveChannel$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.leaveChannel())
            } catch (exception: Throwable) {
              AgoraRtcApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.switchCamera$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              listOf(api.switchCamera())
            } catch (exception: Throwable) {
              AgoraRtcApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.destroy$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // Any exception thrown while releasing resources is wrapped and replied like the
              // other methods, rather than escaping the handler.
              api.destroy()
              listOf(null)
            } catch (exception: Throwable) {
              AgoraRtcApiPigeonUtils.wrapError(exception)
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
