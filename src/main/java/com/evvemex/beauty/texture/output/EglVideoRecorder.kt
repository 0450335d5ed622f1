/*
 * Records one video session by driving an EglRecordingEncoder and acting as its
 * RecordingOutputSink, so format and sample callbacks land in an Mp4SampleWriter. A state machine
 * of IDLE, RECORDING, STOPPING and FINISHED orders shutdown: stop or release quiesces inputs and
 * finishes audio, onAudioCompleted finishes video, and finalizeRecording closes and validates the
 * file before releasing the encoder. At most one of onVideoSaved or onError fires, guarded by
 * terminalDispatched, and failure paths delete the output file. Release completions are collected
 * under a lock and run once, when completeRelease marks the recorder released.
 */
package com.evvemex.beauty.texture.output

import android.media.MediaFormat
import android.opengl.EGLContext
import android.os.SystemClock
import android.util.Log
import com.evvemex.beauty.texture.output.audio.LocalMicPcmSource
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class EglVideoRecorder(
    private val shareContext: EGLContext,
    private val sessionId: String,
    private val postToRender: (() -> Unit) -> Boolean,
    private val outputPath: String,
    private val onVideoSaved: (String) -> Unit,
    private val onError: (String) -> Unit
) : RecordingOutputSink {

    private val writer = Mp4SampleWriter(outputPath)
    private var encoder: EglRecordingEncoder? = null

    /**
     * Only start moves this out of IDLE; beginStop acts only from RECORDING, and FINISHED turns
     * later failure reports into no-ops.
     */
    private var state = State.IDLE
    /**
     * Set by the first of dispatchSaved or dispatchError, so the client hears at most one outcome.
     */
    private var terminalDispatched = false
    private var finalizeError: String? = null
    /**
     * Lets only the first release call start the shutdown; later calls just add their completion
     * to releaseCallback.
     */
    private val releaseRequested = AtomicBoolean(false)
    private val releaseLock = Any()
    private var released = false
    /**
     * Completions from every release call made before completeRelease, combined in call order by
     * joinCallbacks.
     */
    private var releaseCallback: (() -> Unit)? = null

    fun start(width: Int, height: Int) {
        // A second start, or one after stopping, is ignored, so one recorder creates at most one
        // encoder.
        if (state != State.IDLE) return
        state = State.RECORDING
        encoder = EglRecordingEncoder(
            shareContext,
            postToRender,
            SystemClock.elapsedRealtimeNanos(),
            null,
            VIDEO_FRAME_RATE,
            null,
            LocalMicPcmSource(),
            this
        ).apply {
            start(width, height)
        }
    }

    fun frameAvailable(textureId: Int, texMatrix: FloatArray, mvpMatrix: FloatArray) {
        encoder?.submitFrame(textureId, texMatrix, mvpMatrix)
    }

    fun stop() {
        val encoder = this.encoder ?: return
        // Does nothing before start; the RECORDING check inside beginStop runs through
        // encoder.onEncoderThread.
        encoder.onEncoderThread { beginStop() }
    }

    fun release(completion: (() -> Unit)? = null) {
        val alreadyReleased = synchronized(releaseLock) {
            if (released) {
                true
            } else {
                // The completion is queued under the lock, so a release racing with
                // completeRelease is either queued before it or sees released and runs its
                // completion at once.
                releaseCallback = joinCallbacks(releaseCallback, completion)
                false
            }
        }
        if (alreadyReleased) {
            completion?.invoke()
            return
        }
        if (!releaseRequested.compareAndSet(false, true)) return

        val encoder = this.encoder ?: run {
            completeRelease()
            return
        }
        // On the encoder's thread, RECORDING takes the normal stop path so the file is still
        // finalized, and IDLE has nothing to finish. STOPPING and FINISHED are left to the stop or
        // failure path already under way.
        if (!encoder.onEncoderThread {
                when (state) {
                    State.RECORDING -> beginStop()
                    State.IDLE -> completeRelease()
                    State.STOPPING,
                    State.FINISHED -> Unit
                }
            }
        ) {
            // 编码线程不再接收任务时直接完成释放
            completeRelease()
        }
    }

    override fun onVideoFormat(format: MediaFormat) {
        writer.setVideoFormat(format)
    }

    override fun onAudioFormat(format: MediaFormat) = writer.setAudioFormat(format)
    override fun onVideoSample(bytes: ByteArray, presentationTimeUs: Long, flags: Int) =
        writer.writeVideo(bytes, presentationTimeUs, flags)

    override fun onAudioSample(bytes: ByteArray, presentationTimeUs: Long, flags: Int) =
        writer.writeAudio(bytes, presentationTimeUs, flags)

    /**
     * Second shutdown stage: once audio has ended, the encoder's video is finished, and its
     * callback finalizes the file.
     */
    override fun onAudioCompleted() {
        encoder?.finishVideo { finalizeRecording() }
    }

    /**
     * Marks FINISHED first, so a later finalizeRecording only releases the encoder. The muxer is
     * closed and the output is then deleted by dispatchError, even if the file was written.
     */
    override fun onEncoderFailure(stage: String, message: String) {
        if (state == State.FINISHED) return
        Log.e(tag, "recording failed session=$sessionId stage=$stage message=$message")
        state = State.FINISHED
        stopMuxer()
        dispatchError(message)
        releaseEncoder()
    }

    private fun beginStop() {
        if (state != State.RECORDING) return
        state = State.STOPPING
        val encoder = this.encoder
        if (encoder != null) {
            // First shutdown stage: inputs are quiesced before audio is finished, and the chain
            // continues in onAudioCompleted.
            encoder.quiesceInputs { encoder.finishAudio() }
        }
    }

    private fun finalizeRecording() {
        // A failure already ended the session, so only the encoder still needs releasing.
        if (state == State.FINISHED) {
            releaseEncoder()
            return
        }
        val savedPath = stopMuxer()
        state = State.FINISHED
        // On failure the message carries the reason stopMuxer recorded, e.g. "Recording finalize
        // failed: muxer not started".
        if (savedPath != null) dispatchSaved(savedPath)
        else dispatchError("Recording finalize failed: ${finalizeError ?: "unknown error"}")
        releaseEncoder()
    }

    private fun stopMuxer(): String? {
        // The saved path is returned only when the muxer stopped cleanly and RecordedFileValidator
        // accepts the file; each failure records its reason in finalizeError and deletes the file.
        when (writer.close()) {
            Mp4SampleWriter.CloseResult.Written -> Unit
            Mp4SampleWriter.CloseResult.NotStarted -> {
                finalizeError = "muxer not started"
                deleteOutput()
                return null
            }

            Mp4SampleWriter.CloseResult.StopFailed -> {
                finalizeError = "muxer stop failed"
                deleteOutput()
                return null
            }
        }
        val file = File(outputPath)
        val validation = RecordedFileValidator.validate(file)
        if (!validation.valid) {
            finalizeError = "validation failed: ${validation.reason}"
            deleteOutput()
            return null
        }
        return file.absolutePath
    }

    private fun releaseEncoder() {
        val encoder = this.encoder
        if (encoder == null) {
            completeRelease()
            return
        }
        // completeRelease runs only once encoder.release invokes this callback.
        encoder.release { completeRelease() }
    }

    private fun completeRelease() {
        val callback = synchronized(releaseLock) {
            // Because synchronized is inline, this returns from completeRelease itself, so a
            // second call neither sets the flag nor runs callbacks.
            if (released) return
            released = true
            releaseCallback.also { releaseCallback = null }
        }
        // Callbacks run outside the lock, so one can call release again; that call sees released
        // and runs its completion immediately.
        callback?.invoke()
    }

    private fun dispatchSaved(path: String) {
        // A result that arrives after an outcome was already reported is not kept, and its file is
        // deleted instead.
        if (terminalDispatched) {
            File(path).delete()
            return
        }
        terminalDispatched = true
        onVideoSaved(path)
    }

    private fun dispatchError(message: String) {
        if (terminalDispatched) return
        terminalDispatched = true
        deleteOutput()
        onError(message)
    }

    private fun deleteOutput() {
        File(outputPath).delete()
    }

    enum class State { IDLE, RECORDING, STOPPING, FINISHED }

    private companion object {
        const val VIDEO_FRAME_RATE = 30
    }

    private fun joinCallbacks(first: (() -> Unit)?, second: (() -> Unit)?): (() -> Unit)? {
        if (first == null) return second
        if (second == null) return first
        // Runs first, then second, so completions A and B queued in that order also run in that
        // order.
        return {
            first()
            second()
        }
    }

    private val tag = "EglVideoRecorder"
}
