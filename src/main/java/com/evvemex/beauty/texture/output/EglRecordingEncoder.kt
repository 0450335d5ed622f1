package com.evvemex.beauty.texture.output

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.evvemex.beauty.texture.output.audio.PcmAudioSource
import com.evvemex.beauty.texture.output.audio.RecorderAudioEncoder
import com.evvemex.beauty.texture.output.audio.RecorderPcmFrame
import com.evvemex.beauty.texture.output.audio.startRecordingCodec
import com.faceunity.core.program.ProgramTexture2d
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

/**
 * H.264 + AAC recording encoder.
 *
 * Video: rendered textures are drawn on the render thread into the input surface of a MediaCodec
 * H.264 encoder, through an EGL context shared with [inputEglContext]. Audio: PCM from
 * [audioSource] goes through [RecorderAudioEncoder]. Every output event reaches [output] on the
 * encoder's own thread; timestamps count microseconds from [sessionStartNanos].
 *
 * Stop order, as the callers drive it: [quiesceInputs], [finishAudio] (ends with
 * onAudioCompleted), [finishVideo], then [release].
 */
class EglRecordingEncoder(
    private val inputEglContext: EGLContext,
    private val postToRender: (() -> Unit) -> Boolean,
    private val sessionStartNanos: Long,
    private val shortSide: Int?,
    private val frameRate: Int,
    private val bitRate: Int?,
    private val audioSource: PcmAudioSource,
    private val output: RecordingOutputSink,
    private val acquisitionStopped: CompletableFuture<*>? = null,
) {
    private val tag = "EglRecordingEncoder"
    private val thread = HandlerThread("EglRecordingEncoder").apply { start() }
    private val handler = Handler(thread.looper)

    // Video state below is touched on the render thread (EGL, input) and the encoder thread
    // (codec output).
    private var videoCodec: MediaCodec? = null
    private var inputSurface: Surface? = null
    private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var program: ProgramTexture2d? = null
    private var videoWidth = 0
    private var videoHeight = 0
    private var lastFrameNanos = Long.MIN_VALUE
    @Volatile private var acceptingVideo = false
    @Volatile private var videoEnded = false

    @Volatile private var audioEncoder: RecorderAudioEncoder? = null
    @Volatile private var audioFinishRequested = false
    private val audioCompleted = AtomicBoolean(false)

    private val started = AtomicBoolean(false)
    private val failed = AtomicBoolean(false)
    private val releaseStarted = AtomicBoolean(false)
    private val releaseLock = Any()
    private var released = false
    private val releaseCallbacks = mutableListOf<() -> Unit>()
    private val quiesceCallbacks = mutableListOf<() -> Unit>()
    private var quiescing = false

    /** True once video and audio input have stopped for good. */
    @Volatile
    var inputsQuiesced = false
        private set

    /** Earlier encoders still releasing: allocation waits for them, and retries once after. */
    private val allocationWait: CompletableFuture<Boolean>? = acquisitionStopped?.handle { _, _ -> true }

    private val drainVideo = object : Runnable {
        override fun run() {
            if (videoEnded || failed.get()) return
            drainVideoOutput(endOfStream = false)
            handler.postDelayed(this, DRAIN_INTERVAL_MS)
        }
    }

    /** Runs [task] on the encoder thread; false once the encoder is released. */
    fun onEncoderThread(task: () -> Unit): Boolean {
        if (!thread.isAlive) return false
        return handler.post(task)
    }

    /** Render thread, with the input context current. */
    fun start(width: Int, height: Int) {
        if (!started.compareAndSet(false, true)) return
        val (targetWidth, targetHeight) = if (shortSide != null) {
            RecordingTargetSize.INSTANCE.resolve(width, height, shortSide)
        } else {
            RecordingTargetSize.INSTANCE.resolve(width, height, minOf(width, height))
        }
        videoWidth = targetWidth
        videoHeight = targetHeight
        try {
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, targetWidth, targetHeight).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger(MediaFormat.KEY_BIT_RATE, bitRate ?: targetWidth * targetHeight * DEFAULT_BITS_PER_PIXEL)
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_S)
            }
            // No release wait here: earlier encoders release through this render thread.
            val codec = startRecordingCodec(MediaFormat.MIMETYPE_VIDEO_AVC, null) {
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            }
            videoCodec = codec
            inputSurface = codec.createInputSurface()
            if (!createEglSurface()) error("EGL surface for the video encoder failed")
            codec.start()
        } catch (error: Exception) {
            Log.e(tag, "video encoder start failed", error)
            fail("video", "Recording video encoder failed: ${error.message}")
            return
        }
        acceptingVideo = true
        handler.post(drainVideo)
        handler.post(::startAudio)
    }

    /** Render thread: draws one rendered frame into the encoder's input surface. */
    fun submitFrame(textureId: Int, texMatrix: FloatArray, mvpMatrix: FloatArray) {
        if (!acceptingVideo) return
        val now = SystemClock.elapsedRealtimeNanos()
        // Frames closer than the frame interval to the last one are skipped, so a 30 fps camera
        // gives 15 fps for a 15 fps recording.
        if (lastFrameNanos != Long.MIN_VALUE && now - lastFrameNanos < 1_000_000_000L / frameRate * 9 / 10) return
        lastFrameNanos = now
        val presentationNanos = (now - sessionStartNanos).coerceAtLeast(0L)
        val previousDisplay = EGL14.eglGetCurrentDisplay()
        val previousDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        val previousRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
        val previousContext = EGL14.eglGetCurrentContext()
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            fail("video", "Recording video surface could not be made current")
            return
        }
        try {
            GLES20.glViewport(0, 0, videoWidth, videoHeight)
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            val drawProgram = program ?: ProgramTexture2d().also { program = it }
            drawProgram.drawFrame(textureId, texMatrix, mvpMatrix)
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, presentationNanos)
            if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
                fail("video", "Recording video frame could not be submitted")
                return
            }
        } finally {
            if (previousContext != null && previousDisplay != null) {
                EGL14.eglMakeCurrent(previousDisplay, previousDraw, previousRead, previousContext)
            }
        }
        val ptsUs = presentationNanos / 1_000L
        handler.post { output.onVideoInput(ptsUs) }
    }

    /** Stops taking video frames and PCM; [onQuiesced] runs on the encoder thread once both stopped. */
    fun quiesceInputs(onQuiesced: () -> Unit) {
        val runNow = synchronized(quiesceCallbacks) {
            if (inputsQuiesced) {
                true
            } else {
                quiesceCallbacks += onQuiesced
                if (quiescing) return
                quiescing = true
                false
            }
        }
        if (runNow) {
            onEncoderThread(onQuiesced)
            return
        }
        // On the render thread no frame can be half submitted while input closes.
        val closeVideo = { acceptingVideo = false }
        if (!postToRender { closeVideo(); stopAudioInput() }) {
            closeVideo()
            stopAudioInput()
        }
    }

    private fun stopAudioInput() {
        audioSource.stop {
            val callbacks = synchronized(quiesceCallbacks) {
                inputsQuiesced = true
                quiesceCallbacks.toList().also { quiesceCallbacks.clear() }
            }
            callbacks.forEach { onEncoderThread(it) }
        }
    }

    /** Ends the audio stream; onAudioCompleted follows once the AAC encoder has drained. */
    fun finishAudio() {
        onEncoderThread {
            if (audioFinishRequested) return@onEncoderThread
            audioFinishRequested = true
            val encoder = audioEncoder
            // Without an audio encoder there is nothing to drain.
            if (encoder == null) completeAudio() else encoder.stop()
        }
    }

    /** Ends the video stream and drains it; [onFinished] runs on the encoder thread at its end. */
    fun finishVideo(onFinished: () -> Unit) {
        onEncoderThread {
            val codec = videoCodec
            if (codec == null || videoEnded || failed.get()) {
                videoEnded = true
                onFinished()
                return@onEncoderThread
            }
            acceptingVideo = false
            try {
                codec.signalEndOfInputStream()
                if (!drainVideoOutput(endOfStream = true)) {
                    fail("video", "Recording video end of stream timed out")
                    return@onEncoderThread
                }
            } catch (error: Exception) {
                fail("video", "Recording video encoder failed: ${error.message}")
                return@onEncoderThread
            }
            videoEnded = true
            onFinished()
        }
    }

    /** Runs [block] on the encoder thread after every frame submitted so far has been queued. */
    fun afterSubmittedVideoFrames(block: () -> Unit) {
        if (!postToRender { onEncoderThread(block) }) onEncoderThread(block)
    }

    /**
     * Drains video output until [isClosed] says the window closed; gives up with [onTimeout]
     * after [WINDOW_DRAIN_TIMEOUT_MS].
     */
    fun drainWindow(isClosed: () -> Boolean, onTimeout: () -> Unit) {
        val deadline = System.nanoTime() + WINDOW_DRAIN_TIMEOUT_MS * 1_000_000L
        val step = object : Runnable {
            override fun run() {
                if (isClosed()) return
                if (!videoEnded && !failed.get()) drainVideoOutput(endOfStream = false)
                if (isClosed()) return
                if (System.nanoTime() >= deadline) onTimeout() else handler.postDelayed(this, DRAIN_INTERVAL_MS)
            }
        }
        onEncoderThread { step.run() }
    }

    fun requestSyncFrame() {
        try {
            videoCodec?.setParameters(Bundle().apply { putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0) })
        } catch (error: IllegalStateException) {
            Log.w(tag, "sync frame request failed", error)
        }
    }

    /** Frees codecs, EGL and the thread; [callback] runs once all is released. */
    fun release(callback: () -> Unit) {
        val alreadyReleased = synchronized(releaseLock) {
            if (released) true else { releaseCallbacks += callback; false }
        }
        if (alreadyReleased) {
            callback()
            return
        }
        if (!releaseStarted.compareAndSet(false, true)) return
        acceptingVideo = false
        audioSource.stop(null)
        // EGL objects are released on the render thread that used them, when it still runs.
        val releaseEgl = { releaseEglSurface() }
        if (!postToRender { releaseEgl(); releaseCodecs() }) {
            releaseEgl()
            releaseCodecs()
        }
    }

    private fun releaseCodecs() {
        val finish = {
            handler.removeCallbacksAndMessages(null)
            try { videoCodec?.stop() } catch (_: Exception) {}
            try { videoCodec?.release() } catch (_: Exception) {}
            videoCodec = null
            inputSurface?.release()
            inputSurface = null
            thread.quitSafely()
            val callbacks = synchronized(releaseLock) {
                released = true
                releaseCallbacks.toList().also { releaseCallbacks.clear() }
            }
            callbacks.forEach { it() }
        }
        val encoder = audioEncoder
        val afterAudio = { if (!handler.post(finish)) finish() }
        if (encoder == null) afterAudio() else encoder.release { afterAudio() }
    }

    private fun startAudio() {
        // Inputs quiesced before audio got going: no capture is started.
        if (failed.get() || audioFinishRequested || inputsQuiesced) return
        audioSource.start(
            sessionStartNanos,
            { format ->
                val encoder = RecorderAudioEncoder(
                    format.sampleRate,
                    format.channelCount,
                    { mediaFormat -> onEncoderThread { output.onAudioFormat(mediaFormat) } },
                    { sample ->
                        onEncoderThread { output.onAudioSample(sample.data, sample.presentationTimeUs, sample.flags) }
                    },
                    { onEncoderThread(::completeAudio) },
                    { message -> fail("audio", message) },
                    allocationWait,
                )
                audioEncoder = encoder
                encoder.start()
            },
            { frame: RecorderPcmFrame -> audioEncoder?.offer(frame) },
            { fail("audio", "Recording audio source unavailable") },
        )
    }

    private fun completeAudio() {
        if (!audioCompleted.compareAndSet(false, true)) return
        output.onAudioCompleted()
    }

    private fun fail(stage: String, message: String) {
        if (!failed.compareAndSet(false, true)) return
        acceptingVideo = false
        if (!onEncoderThread { output.onEncoderFailure(stage, message) }) output.onEncoderFailure(stage, message)
    }

    /** Encoder thread. Returns false when the end of stream did not arrive in time. */
    private fun drainVideoOutput(endOfStream: Boolean): Boolean {
        val codec = videoCodec ?: return true
        val info = MediaCodec.BufferInfo()
        val deadline = System.nanoTime() + EOS_TIMEOUT_MS * 1_000_000L
        while (true) {
            val index = try {
                codec.dequeueOutputBuffer(info, if (endOfStream) CODEC_POLL_US else 0L)
            } catch (error: IllegalStateException) {
                fail("video", "Recording video encoder failed: ${error.message}")
                return true
            }
            when {
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    if (!endOfStream) return true
                    if (System.nanoTime() >= deadline) return false
                }
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> output.onVideoFormat(codec.outputFormat)
                index >= 0 -> {
                    val buffer = codec.getOutputBuffer(index)
                    // Codec config travels in the output format, not as a sample.
                    val isConfig = info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
                    if (buffer != null && info.size > 0 && !isConfig) {
                        buffer.position(info.offset)
                        buffer.limit(info.offset + info.size)
                        val bytes = ByteArray(info.size)
                        buffer.get(bytes)
                        output.onVideoSample(bytes, info.presentationTimeUs, info.flags)
                    }
                    codec.releaseOutputBuffer(index, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return true
                }
            }
        }
    }

    /** Render thread: a context shared with the render context, drawing into the codec surface. */
    private fun createEglSurface(): Boolean {
        val display = EGL14.eglGetCurrentDisplay()
        if (display == null || display == EGL14.EGL_NO_DISPLAY) return false
        val attribs = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE,
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, IntArray(1), 0)) return false
        val config = configs[0] ?: return false
        val context = EGL14.eglCreateContext(
            display, config, inputEglContext,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0,
        )
        if (context == null || context == EGL14.EGL_NO_CONTEXT) return false
        val surface = EGL14.eglCreateWindowSurface(display, config, inputSurface, intArrayOf(EGL14.EGL_NONE), 0)
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroyContext(display, context)
            return false
        }
        eglDisplay = display
        eglContext = context
        eglSurface = surface
        return true
    }

    private fun releaseEglSurface() {
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) return
        program?.release()
        program = null
        if (eglSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(eglDisplay, eglSurface)
        if (eglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(eglDisplay, eglContext)
        eglSurface = EGL14.EGL_NO_SURFACE
        eglContext = EGL14.EGL_NO_CONTEXT
        eglDisplay = EGL14.EGL_NO_DISPLAY
    }

    private companion object {
        const val EGL_RECORDABLE_ANDROID = 0x3142
        const val DEFAULT_BITS_PER_PIXEL = 4
        const val I_FRAME_INTERVAL_S = 1
        const val DRAIN_INTERVAL_MS = 10L
        const val CODEC_POLL_US = 10_000L
        const val EOS_TIMEOUT_MS = 3_000L
        const val WINDOW_DRAIN_TIMEOUT_MS = 1_000L
    }
}
