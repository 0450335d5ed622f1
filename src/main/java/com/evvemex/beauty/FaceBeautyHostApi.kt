/*
 * Lets one implementation answer Dart calls: setUp gives each interface method its own channel,
 * named after the method plus the optional suffix and sharing one codec, and installs a handler
 * that reads positional arguments from the message list, calls the method and replies. Methods
 * without a callback reply at once with [value], or [null] when there is no value, and any
 * Throwable they throw becomes an error triple through wrapError. Methods with a callback reply
 * only when it runs. Passing null as api removes every handler again.
 */
package com.evvemex.beauty

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface FaceBeautyHostApi {
  fun isSdkReady(): Boolean
  fun getFaceDetectionCapability(): FaceBeautyFaceDetectionCapability
  /**
   * The returned id is what setPreviewSize, startPreview, stopPreview and disposePreviewTexture
   * take as textureId.
   */
  fun createPreviewTexture(): Long
  fun setPreviewSize(textureId: Long, width: Long, height: Long)
  fun startPreview(textureId: Long)
  fun stopPreview(textureId: Long)
  fun disposePreviewTexture(textureId: Long)
  fun reOpenCamera(reason: FaceBeautyCameraReopenReason)
  fun setRenderPipelineEnabled(options: FaceBeautyRenderPipelineOptions)
  fun switchCamera()
  fun closeCamera()
  fun getCameraStatus(): FaceBeautyCameraStatus
  /**
   * setUp replies to Dart only once this callback runs, so an implementation that never calls it
   * leaves Dart's call pending.
   */
  fun setRtcEnabled(enabled: Boolean, useAgora: Boolean, callback: (Result<Unit>) -> Unit)
  fun configureZegoCaptureAudio(): Long
  fun releaseZegoCaptureAudio(ownerId: Long)
  /**
   * The success value may itself be null, and it is then sent as [null].
   */
  fun takePhoto(photoId: Long, callback: (Result<String?>) -> Unit)
  fun cancelPhoto(photoId: Long)
  fun startRecording(recordingId: Long, callback: (Result<String?>) -> Unit)
  fun stopRecording(recordingId: Long)
  fun startCallRecordingSession(request: FaceBeautyCallRecordingSessionRequest)
  fun finishCallRecordingSession(sessionId: String, callback: (Result<Unit>) -> Unit)
  fun quiesceCallRecordingInputs(sessionId: String, callback: (Result<Unit>) -> Unit)
  fun quiesceAllCallRecordingInputs(callback: (Result<Unit>) -> Unit)
  fun captureEvidenceSample(sampleId: Long, sampleName: String, labels: List<String>, callback: (Result<FaceBeautyEvidenceSample>) -> Unit)
  fun cancelEvidenceSample(sampleId: Long)
  fun getRenderedFrameCount(): Long
  fun applyBeautyParams(params: FaceBeautyParams)
  fun prepareFaceMask(enabled: Boolean)
  fun applyFaceMask()

  companion object {
    /** The codec used by FaceBeautyHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      // A separate instance of the same codec class FaceBeautyFlutterApi uses, so both directions
      // encode the shared types alike.
      FaceBeautyHostApiPigeonCodec()
    }
    /** Sets up an instance of `FaceBeautyHostApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: FaceBeautyHostApi?, messageChannelSuffix: String = "") {
      // With suffix "front" every channel name below gains ".front"; an empty suffix leaves the
      // base names, so two setUp calls with different suffixes can coexist.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // Each run block handles one channel and repeats the same register-or-clear choice on api.
      run {
        // Creating the channel object registers nothing by itself; only setMessageHandler below
        // attaches or removes a handler.
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.isSdkReady$separatedMessageChannelSuffix", codec)
        // api is checked once at setUp time, not on each message.
        if (api != null) {
          // The incoming message is ignored because isSdkReady takes no arguments.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // The Boolean result is sent as [true] or [false].
              listOf(api.isSdkReady())
            } catch (exception: Throwable) {
              // Catching Throwable rather than Exception turns even an Error from the
              // implementation into an error reply.
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            // Each message gets one reply, whether the call succeeded or threw.
            reply.reply(wrapped)
          }
        } else {
          // null removes whatever handler an earlier setUp left on this channel name.
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.getFaceDetectionCapability$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // The enum is placed in the reply list as is, so the codec has to encode
              // FaceBeautyFaceDetectionCapability.
              listOf(api.getFaceDetectionCapability())
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.createPreviewTexture$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // The new texture id goes back as a one-element list.
              listOf(api.createPreviewTexture())
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.setPreviewSize$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // A message [7, 1280, 720] gives texture 7, width 1280 and height 720.
            val textureIdArg = args[0] as Long
            val widthArg = args[1] as Long
            val heightArg = args[2] as Long
            val wrapped: List<Any?> = try {
              api.setPreviewSize(textureIdArg, widthArg, heightArg)
              // Calls without a return value answer [null], which the reply format counts as
              // success.
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.startPreview$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // args[0] is the texture id, the same one-argument shape stopPreview and
            // disposePreviewTexture use.
            val textureIdArg = args[0] as Long
            val wrapped: List<Any?> = try {
              api.startPreview(textureIdArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.stopPreview$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val textureIdArg = args[0] as Long
            val wrapped: List<Any?> = try {
              api.stopPreview(textureIdArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.disposePreviewTexture$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val textureIdArg = args[0] as Long
            val wrapped: List<Any?> = try {
              // Whatever disposePreviewTexture throws is still answered as an error list rather
              // than lost.
              api.disposePreviewTexture(textureIdArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.reOpenCamera$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The cast expects the codec to have decoded this argument into a
            // FaceBeautyCameraReopenReason already.
            val reasonArg = args[0] as FaceBeautyCameraReopenReason
            val wrapped: List<Any?> = try {
              api.reOpenCamera(reasonArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.setRenderPipelineEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The options object arrives already rebuilt by the codec; a raw list here would fail
            // the cast.
            val optionsArg = args[0] as FaceBeautyRenderPipelineOptions
            val wrapped: List<Any?> = try {
              api.setRenderPipelineEnabled(optionsArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.switchCamera$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // switchCamera takes no arguments, so the message is ignored as in closeCamera below.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.switchCamera()
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.closeCamera$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.closeCamera()
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.getCameraStatus$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // Returns the same enum type that FaceBeautyFlutterApi.onCameraStatusChanged pushes
              // to Dart.
              listOf(api.getCameraStatus())
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.setRtcEnabled$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // Unlike the handlers above, this one has no try: the reply is sent from the callback
          // instead.
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val enabledArg = args[0] as Boolean
            val useAgoraArg = args[1] as Boolean
            // A failed Result becomes wrapError's triple and a successful one becomes [null].
            api.setRtcEnabled(enabledArg, useAgoraArg, ) { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapError(error))
              } else {
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.configureZegoCaptureAudio$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // The Long result is sent back as a one-element list.
              listOf(api.configureZegoCaptureAudio())
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.releaseZegoCaptureAudio$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val ownerIdArg = args[0] as Long
            val wrapped: List<Any?> = try {
              api.releaseZegoCaptureAudio(ownerIdArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.takePhoto$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val photoIdArg = args[0] as Long
            // The reply waits for the callback; a success answers [value] or [null] for a null
            // String.
            api.takePhoto(photoIdArg, ) { result: Result<String?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.cancelPhoto$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // cancelPhoto answers as soon as it returns, on its own channel, separately from any
            // takePhoto reply still waiting for the same photo id.
            val photoIdArg = args[0] as Long
            val wrapped: List<Any?> = try {
              api.cancelPhoto(photoIdArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.startRecording$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val recordingIdArg = args[0] as Long
            // Like takePhoto, the reply for starting a recording waits for the callback, while
            // stopRecording answers right away on its own channel.
            api.startRecording(recordingIdArg, ) { result: Result<String?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.stopRecording$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val recordingIdArg = args[0] as Long
            val wrapped: List<Any?> = try {
              api.stopRecording(recordingIdArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.startCallRecordingSession$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The request object arrives decoded by the codec, so it is cast straight to
            // FaceBeautyCallRecordingSessionRequest.
            val requestArg = args[0] as FaceBeautyCallRecordingSessionRequest
            val wrapped: List<Any?> = try {
              api.startCallRecordingSession(requestArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.finishCallRecordingSession$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Session calls take a String id, unlike the Long ids of the photo and recording
            // calls.
            val sessionIdArg = args[0] as String
            api.finishCallRecordingSession(sessionIdArg, ) { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapError(error))
              } else {
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.quiesceCallRecordingInputs$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val sessionIdArg = args[0] as String
            // Answers only when the callback runs, with [null] on success or the error triple on
            // failure.
            api.quiesceCallRecordingInputs(sessionIdArg, ) { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapError(error))
              } else {
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.quiesceAllCallRecordingInputs$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // No arguments are read; the reply waits for the callback just as in the per-session
          // variant above.
          channel.setMessageHandler { _, reply ->
            api.quiesceAllCallRecordingInputs() { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapError(error))
              } else {
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.captureEvidenceSample$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val sampleIdArg = args[0] as Long
            val sampleNameArg = args[1] as String
            // The cast to List<String> checks only that this is a list; the element type is not
            // checked until an element is used.
            val labelsArg = args[2] as List<String>
            // A successful sample is wrapped whole as a one-element list for the codec to encode.
            api.captureEvidenceSample(sampleIdArg, sampleNameArg, labelsArg, ) { result: Result<FaceBeautyEvidenceSample> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(FaceBeautyHostApiPigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.cancelEvidenceSample$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val sampleIdArg = args[0] as Long
            val wrapped: List<Any?> = try {
              // Answers at once, separately from any captureEvidenceSample reply still pending for
              // the same id.
              api.cancelEvidenceSample(sampleIdArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.getRenderedFrameCount$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // The count is read from the implementation on every request; nothing is cached
              // here.
              listOf(api.getRenderedFrameCount())
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.applyBeautyParams$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The params object arrives decoded by the codec and is passed on unchanged.
            val paramsArg = args[0] as FaceBeautyParams
            val wrapped: List<Any?> = try {
              api.applyBeautyParams(paramsArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.prepareFaceMask$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // args[0] is the enabled flag as a Boolean.
            val enabledArg = args[0] as Boolean
            val wrapped: List<Any?> = try {
              api.prepareFaceMask(enabledArg)
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.applyFaceMask$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // applyFaceMask takes no arguments; like the other calls without a value it answers
              // [null] or an error list.
              api.applyFaceMask()
              listOf(null)
            } catch (exception: Throwable) {
              FaceBeautyHostApiPigeonUtils.wrapError(exception)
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
