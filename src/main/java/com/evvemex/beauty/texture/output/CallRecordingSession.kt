/*
 * Records time-bounded windows of a call into separate MP4 files. Windows that overlap are merged
 * into groups, and each group shares one encoder created lazily by submitFrame, which feeds
 * textures to the group whose span covers the current session time. The encoder calls back into
 * the group as a RecordingOutputSink, which fans samples out to every window's writer with
 * timestamps rebased to the window start. A closed window builds a result; if the result names a
 * file, that file is validated on a background executor, then the result is posted to the main
 * handler for delivery, and files that are not delivered are deleted. quiesce fixes a single
 * cutoff time that ends every group. finishPhysical callbacks run once every group is released,
 * while finish callbacks also wait until every window result is settled.
 */
package com.evvemex.beauty.texture.output

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import com.evvemex.beauty.FaceBeautyCallRecordingOutcome
import com.evvemex.beauty.FaceBeautyCallRecordingWindow
import com.evvemex.beauty.FaceBeautyCallRecordingWindowResult
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import kotlin.math.max

/**
 * originNs is an elapsedRealtimeNanos value that session times are measured from. dispatchResult
 * must eventually invoke its callback with whether the result was delivered, which settles that
 * window.
 */
internal class CallRecordingSession(
    val sessionId: String,
    windows: List<FaceBeautyCallRecordingWindow>,
    private val originNs: Long,
    private val mainHandler: Handler,
    private val dispatchResult: (FaceBeautyCallRecordingWindowResult, (Boolean) -> Unit) -> Unit,
    private val createEncoder: (Group) -> EglRecordingEncoder?,
    private val onEncoderReleased: (EglRecordingEncoder) -> Unit,
) {
    private val lock = Any()
    private val groups: List<Group>
    /**
     * Counts window results not yet settled; finish callbacks wait for it to reach zero.
     */
    private var remainingResults = windows.size
    private var deliveryClosed = false
    /**
     * Set only by the first quiesce; after it no frames are taken, and windows ending later than
     * it are reported as interrupted.
     */
    private var cutoffUs: Long? = null
    private val finishCallbacks = mutableListOf<() -> Unit>()
    private val physicalCallbacks = mutableListOf<() -> Unit>()
    /**
     * Results handed out for delivery but not yet settled, keyed by window id, so each can be
     * settled once.
     */
    private val pendingResults = linkedMapOf<String, FaceBeautyCallRecordingWindowResult>()

    init {
        // Overlapping windows (sorted by start) share one group and one encoder.
        val temporaryGroups = mutableListOf<Group>()
        // Touching windows also merge because the test is <=, e.g. windows [0,5s], [3s,8s] and
        // [10s,12s] give groups [0,8s] and [10s,12s].
        windows.sortedBy { it.startOffsetUs }.forEach { window ->
            val group = temporaryGroups.lastOrNull()
                ?.takeIf { window.startOffsetUs <= it.endUs }
                ?: Group(startUs = window.startOffsetUs).also { temporaryGroups += it }
            group.addWindow(window)
        }
        groups = temporaryGroups
        // Deadlines are posted only after grouping, so each deadline sees its group's final endUs.
        // The group itself is the token, which lets endGroup cancel the deadline together with any
        // window watches.
        groups.forEach { group ->
            mainHandler.postAtTime(group.deadline, group, deadlineUptime(group.endUs))
        }
    }

    fun submitFrame(
        textureWidth: Int,
        textureHeight: Int,
        textureId: Int,
        transform: FloatArray,
        texMatrix: FloatArray,
    ) {
        // The returns inside synchronized leave submitFrame entirely, so no frame is sent after
        // the cutoff, outside every group's [startUs, endUs) span, once the group is ending, or
        // when createEncoder yields null.
        val encoder = synchronized(lock) {
            if (cutoffUs != null) return
            val now = elapsedUs()
            val group = groups.firstOrNull { now in it.startUs until it.endUs }
                ?: return
            if (group.ending) return
            // On a group's first frame the encoder is created and started with that frame's
            // texture size. Each window that ends before its group gets its own watch at its end
            // time, posted under the group token.
            group.encoder ?: createEncoder(group)?.also { encoder ->
                    group.encoder = encoder
                    encoder.start(textureWidth, textureHeight)
                    group.writers.forEach { writer ->
                        if (writer.endUs != group.endUs) {
                            mainHandler.postAtTime(
                                { group.watchWindow(writer) },
                                group,
                                deadlineUptime(writer.endUs),
                            )
                        }
                    }
                }
        } ?: return
        encoder.submitFrame(textureId, transform, texMatrix)
    }

    fun quiesce(onQuiesced: () -> Unit) {
        val deadline: Long
        val encoders: List<EglRecordingEncoder>
        synchronized(lock) {
            // Only the first call records the cutoff; later calls reuse it, so all groups and
            // results judge interruption against one time.
            deadline = cutoffUs ?: elapsedUs().also { cutoffUs = it }
            encoders = groups.mapNotNull { it.encoder }
        }
        groups.forEach { it.endGroup(deadline) }
        if (encoders.isEmpty()) {
            onQuiesced()
            return
        }
        // The counter is only changed inside main-handler posts, so onQuiesced runs once, on the
        // main handler, after the last encoder reports its inputs quiesced; with no encoders it
        // runs at once on the caller's thread.
        var remaining = encoders.size
        encoders.forEach { encoder ->
            encoder.quiesceInputs {
                mainHandler.post {
                    remaining -= 1
                    if (remaining == 0) onQuiesced()
                }
            }
        }
    }

    /**
     * Both entry points trigger quiesce and then re-check completion, and completeIfSettled also
     * runs again on each release and each settle.
     */
    fun finish(onFinished: () -> Unit) {
        synchronized(lock) {
            finishCallbacks += onFinished
        }
        quiesce(::completeIfSettled)
    }

    fun finishPhysical(onFinished: () -> Unit) {
        synchronized(lock) {
            physicalCallbacks += onFinished
        }
        quiesce(::completeIfSettled)
    }

    /**
     * Results still pending, and any dispatched later, are settled as undelivered, which deletes
     * their files. The values are copied first because settle removes entries from the map.
     */
    fun closeDelivery() {
        deliveryClosed = true
        pendingResults.values.toList().forEach { result -> settle(result, false) }
    }

    /**
     * Does nothing while any group is unreleased. Callbacks are taken out under the lock and run
     * outside it, so each runs at most once even when several releases and settles call this.
     */
    private fun completeIfSettled() {
        val callbacks = synchronized(lock) {
            if (groups.any { !it.released }) return
            buildList {
                addAll(physicalCallbacks)
                physicalCallbacks.clear()
                if (remainingResults == 0) {
                    addAll(finishCallbacks)
                    finishCallbacks.clear()
                }
            }
        }
        callbacks.forEach { it() }
    }

    private fun markReleased(group: Group) {
        synchronized(lock) {
            group.encoder = null
            group.released = true
        }
        completeIfSettled()
    }

    /**
     * A missing entry means the result was already settled, so a duplicate callback neither
     * deletes the file again nor decrements remainingResults twice.
     */
    private fun settle(result: FaceBeautyCallRecordingWindowResult, delivered: Boolean) {
        pendingResults.remove(result.windowId) ?: return
        if (!delivered) result.nativePath?.let { File(it).deleteOutputFile() }
        synchronized(lock) { remainingResults -= 1 }
        completeIfSettled()
    }

    /**
     * The result is recorded and handed on inside a main-handler post, so pendingResults and the
     * deliveryClosed check are used on that handler's thread here.
     */
    private fun dispatch(result: FaceBeautyCallRecordingWindowResult) {
        mainHandler.post {
            pendingResults[result.windowId] = result
            if (deliveryClosed) {
                settle(result, false)
                return@post
            }
            dispatchResult(result) { delivered ->
                settle(result, delivered)
            }
        }
    }

    /**
     * If validation throws, reports an invalid file, or is rejected by the executor, the file is
     * deleted and a FAILED result with stage validate and no path is sent instead.
     */
    private fun validateAndDispatch(file: File, result: FaceBeautyCallRecordingWindowResult) {
        try {
            validationExecutor.execute {
                val validation = try {
                    RecordedFileValidator.validateCallWindow(file)
                } catch (e: Exception) {
                    validateAndDispatchFail(file, result, e.message ?: e.javaClass.simpleName)
                    return@execute
                }
                if (validation.valid) dispatch(result) else validateAndDispatchFail(file, result, validation.reason)
            }
        } catch (e: RejectedExecutionException) {
            validateAndDispatchFail(file, result, e.message ?: e.javaClass.simpleName)
        }
    }

    private fun validateAndDispatchFail(file: File, result: FaceBeautyCallRecordingWindowResult, reason: String) {
        file.deleteOutputFile()
        dispatch(
            result.copy(
                outcome = FaceBeautyCallRecordingOutcome.FAILED,
                nativePath = null,
                stage = "validate",
                message = reason,
            ),
        )
    }

    // Converts a session-relative microsecond time into an uptime deadline, rounded up to whole milliseconds.
    private fun deadlineUptime(endUs: Long): Long =
        SystemClock.uptimeMillis() + ((endUs - elapsedUs()).coerceAtLeast(0L) + 999L) / 1_000L

    /**
     * Session time: microseconds of elapsed realtime since originNs, the clock that window offsets
     * and cutoffUs use.
     */
    private fun elapsedUs(): Long = (SystemClock.elapsedRealtimeNanos() - originNs) / 1_000L

    private fun File.deleteOutputFile() {
        val deleted = try {
            // A file that is already gone counts as deleted; a SecurityException is only logged.
            delete() || !exists()
        } catch (e: SecurityException) {
            Log.w(tag, "Could not delete recording file: $this", e)
            return
        }
        if (!deleted) Log.w(tag, "Could not delete recording file: $this")
    }

    private val tag = "CallRecordingSession"

    /**
     * Fans one encoder's output out to all of its writers. ending guards the single shutdown, and
     * released is set once the encoder is gone or was never created.
     */
    inner class Group(
        val startUs: Long,
    ) : RecordingOutputSink {
        /**
         * Grows to the latest end among added windows, giving the group span [startUs, endUs).
         */
        var endUs: Long = startUs
            private set
        val writers = mutableListOf<WindowWriter>()
        var encoder: EglRecordingEncoder? = null
        var ending = false
        var released = false

        fun addWindow(window: FaceBeautyCallRecordingWindow) {
            writers += WindowWriter(window)
            endUs = max(endUs, window.endOffsetUs)
        }

        /**
         * Ends the group at its scheduled time, reading endUs when it runs.
         */
        val deadline = Runnable { endGroup(endUs) }

        /**
         * First waits until frames already submitted have been handled, then lets the window close
         * once output catches up. It then asks the encoder to drain, and fails the window with
         * stage drain if it still has not closed.
         */
        fun watchWindow(writer: WindowWriter) {
            val encoder = synchronized(lock) { if (ending) null else this.encoder } ?: return
            encoder.afterSubmittedVideoFrames {
                if (writer.closed) return@afterSubmittedVideoFrames
                writer.videoDeadlineReached = true
                closeReadyWindows()
                encoder.drainWindow(
                    { writer.closed },
                    { writer.fail("drain", "Window output did not reach its deadline") },
                )
            }
        }

        /**
         * Only the first call acts. Without an encoder no input ever arrived, so each window is
         * INTERRUPTED when the deadline precedes its end (e.g. cutoff 4s and window end 5s) and
         * FAILED at capture otherwise. With an encoder, shutdown continues through finishAudio and
         * onAudioCompleted.
         */
        fun endGroup(deadline: Long) {
            val encoder = synchronized(lock) {
                if (ending) return
                ending = true
                encoder
            }
            mainHandler.removeCallbacksAndMessages(this)
            if (encoder == null) {
                writers.forEach { writer ->
                    writer.complete {
                        if (deadline < writer.endUs) writer.interruptedResult()
                        else writer.failedResult("capture", "No recording input before window deadline")
                    }
                }
                markReleased(this)
            } else {
                encoder.quiesceInputs { encoder.finishAudio() }
            }
        }

        override fun onVideoFormat(format: MediaFormat) {
            writers.forEach { it.setVideoFormat(format) }
        }

        override fun onAudioFormat(format: MediaFormat) {
            writers.forEach { it.setAudioFormat(format) }
        }

        /**
         * Records, for each window covering it, the latest video pts fed to the encoder, which
         * reachedEnd compares with encoder output.
         */
        override fun onVideoInput(ptsUs: Long) =
            writers.forEach { if (it.accepts(ptsUs)) it.lastSubmittedVideoPtsUs = ptsUs }

        /**
         * Writers drop video until their first key frame, so a window's first accepted sample asks
         * for a sync frame. This happens at most once per sample, even if several windows start on
         * it.
         */
        override fun onVideoSample(bytes: ByteArray, ptsUs: Long, flags: Int) {
            var requestedKeyframe = false
            writers.forEach { writer ->
                writer.noteVideoPts(ptsUs)
                if (!writer.accepts(ptsUs)) return@forEach
                if (writer.markActive() && !requestedKeyframe) {
                    encoder?.requestSyncFrame()
                    requestedKeyframe = true
                }
                writer.writeVideo(bytes, ptsUs, flags)
            }
            closeReadyWindows()
        }

        override fun onAudioSample(bytes: ByteArray, ptsUs: Long, flags: Int) {
            writers.forEach { writer ->
                writer.noteAudioPts(ptsUs)
                if (writer.accepts(ptsUs)) writer.writeAudio(bytes, ptsUs, flags)
            }
            closeReadyWindows()
        }

        /**
         * A window closes only once both streams have passed its end and session time has too.
         */
        private fun closeReadyWindows() =
            writers.forEach { writer ->
                if (!writer.closed && writer.reachedEnd && elapsedUs() >= writer.endUs) {
                    closeWindow(writer)
                }
            }

        /**
         * Audio finishes first, then video; afterwards every remaining window is closed and the
         * encoder released, which marks the group released.
         */
        override fun onAudioCompleted() {
            val encoder = encoder ?: return
            encoder.finishVideo {
                writers.forEach { closeWindow(it) }
                releaseEncoder()
            }
        }

        /**
         * Windows ending after the cutoff are discarded and reported INTERRUPTED. Otherwise the
         * muxer is closed, and a written file becomes a FINISHED result that still goes through
         * validation.
         */
        private fun closeWindow(writer: WindowWriter) =
            writer.complete {
                val isCanceled = synchronized(lock) { cutoffUs }?.let { it < writer.endUs } == true
                if (isCanceled) {
                    writer.discard()
                    writer.interruptedResult()
                } else {
                    val file = try {
                        writer.finish()
                    } catch (e: Exception) {
                        writer.deleteOutput()
                        return@complete writer.failedResult("muxer", e.message ?: e.javaClass.simpleName)
                    }
                    if (file == null) writer.failedResult("muxer", "Recording window has no completed file")
                    else writer.finishedResult(file.absolutePath)
                }
            }

        /**
         * After markReleased clears the encoder, further calls return here, so release happens
         * once per encoder.
         */
        private fun releaseEncoder() {
            val encoder = encoder ?: return
            encoder.release {
                onEncoderReleased(encoder)
                markReleased(this@Group)
            }
        }

        /**
         * Failure ends the group without finishing the encoder: pending deadlines and watches are
         * canceled and open windows are discarded. Each is reported interrupted if the cutoff
         * precedes its end, failed otherwise, and then the encoder is released.
         */
        override fun onEncoderFailure(stage: String, message: String) {
            Log.e(
                tag,
                "recording failed session=$sessionId stage=$stage message=$message",
            )
            val cutoff = synchronized(lock) {
                ending = true
                cutoffUs
            }
            mainHandler.removeCallbacksAndMessages(this)
            writers.forEach { writer ->
                writer.fail(stage, message, cutoff)
            }
            releaseEncoder()
        }

    }

    /**
     * Owns one window's MP4 output; closed makes completion one-shot and stops further writes.
     */
    inner class WindowWriter(
        private val window: FaceBeautyCallRecordingWindow,
    ) {
        private val writer = Mp4SampleWriter(window.outputPath)
        private var active = false
        var closed = false
            private set
        /**
         * First and last written pts per stream, in session time; -1 means none and is reported as
         * null.
         */
        private var videoFirstPtsUs = -1L
        private var videoLastPtsUs = -1L
        private var audioFirstPtsUs = -1L
        private var audioLastPtsUs = -1L
        private var videoEnded = false
        private var audioEnded = false
        var videoDeadlineReached = false
        /**
         * lastSubmittedVideoPtsUs is the newest pts fed to the encoder, lastDecodedOrderPtsUs the
         * newest pts it has output.
         */
        var lastSubmittedVideoPtsUs = -1L
        private var lastDecodedOrderPtsUs = -1L

        val endUs: Long get() = window.endOffsetUs

        /**
         * The range is half-open, so a sample exactly at endOffsetUs falls outside this window.
         */
        fun accepts(ptsUs: Long): Boolean =
            !closed && ptsUs >= window.startOffsetUs && ptsUs < window.endOffsetUs

        fun noteVideoPts(ptsUs: Long) {
            lastDecodedOrderPtsUs = ptsUs
            if (ptsUs >= window.endOffsetUs) videoEnded = true
        }

        fun noteAudioPts(ptsUs: Long) {
            if (ptsUs >= window.endOffsetUs) audioEnded = true
        }

        /**
         * Audio must have passed the end. Video must have passed it too, or else the watch has
         * fired and output has reached the last frame fed in; e.g. with last input 4_966_000 and
         * last output 4_966_000 the window counts as ended.
         */
        val reachedEnd: Boolean
            get() = audioEnded && (videoEnded || (videoDeadlineReached && lastDecodedOrderPtsUs >= lastSubmittedVideoPtsUs))

        fun markActive():Boolean {
            if (active) return false
            active = true
            return true
        }

        fun setVideoFormat(format: MediaFormat) =
            writeFile { writer.setVideoFormat(format) }

        fun setAudioFormat(format: MediaFormat) =
            writeFile { writer.setAudioFormat(format) }

        // Video samples are skipped until the first key frame of the window.
        fun writeVideo(bytes: ByteArray, ptsUs: Long, flags: Int) =
            writeFile {
                if (videoFirstPtsUs < 0L && flags and MediaCodec.BUFFER_FLAG_KEY_FRAME == 0) return@writeFile
                if (videoFirstPtsUs < 0L) videoFirstPtsUs = ptsUs
                videoLastPtsUs = ptsUs
                // Timestamps are rebased to the window, e.g. start 2_000_000 and pts 2_033_333 are
                // written at 33_333.
                writer.writeVideo(bytes, ptsUs - window.startOffsetUs, flags)
            }

        fun writeAudio(bytes: ByteArray, ptsUs: Long, flags: Int) =
            writeFile {
                if (audioFirstPtsUs < 0L) audioFirstPtsUs = ptsUs
                audioLastPtsUs = ptsUs
                writer.writeAudio(bytes, ptsUs - window.startOffsetUs, flags)
            }

        /**
         * Any close result other than Written deletes the partial file and returns null.
         */
        fun finish(): File? {
            val result = writer.close()
            if (result != Mp4SampleWriter.CloseResult.Written) {
                deleteOutput()
                return null
            }
            return File(window.outputPath)
        }

        fun fail(stage: String, message: String, cutoff: Long? = null) {
            complete {
                discard()
                if (cutoff != null && cutoff < endUs) interruptedResult()
                else failedResult(stage, message)
            }
        }

        /**
         * Only the first completion builds a result; one with a file goes to validation, others
         * are dispatched directly.
         */
        fun complete(buildResult: () -> FaceBeautyCallRecordingWindowResult) {
            if (closed) return
            closed = true
            val result = buildResult()
            val outputPath = result.nativePath
            if (outputPath == null) dispatch(result)
            else validateAndDispatch(File(outputPath), result)
        }

        fun discard() {
            try {
                writer.close()
            } catch (e: Exception) {
                Log.w(tag, "Could not close recording window: ${window.windowId}", e)
            } finally {
                deleteOutput()
            }
        }

        fun deleteOutput() {
            File(window.outputPath).deleteOutputFile()
        }

        /**
         * A muxer exception fails the window with stage muxer, which closes it so later writes are
         * ignored.
         */
        private inline fun writeFile(block: () -> Unit) {
            if (closed) return
            try {
                block()
            } catch (e: Exception) {
                fail("muxer", e.message ?: e.javaClass.simpleName)
            }
        }

        fun finishedResult(path: String) = result(FaceBeautyCallRecordingOutcome.FINISHED, nativePath = path)
        fun interruptedResult() = result(FaceBeautyCallRecordingOutcome.INTERRUPTED)
        fun failedResult(stage: String, message: String) =
            result(FaceBeautyCallRecordingOutcome.FAILED, errorStage = stage, errorMessage = message)

        private fun result(
            outcome: FaceBeautyCallRecordingOutcome,
            nativePath: String? = null,
            errorStage: String? = null,
            errorMessage: String? = null,
        ) = FaceBeautyCallRecordingWindowResult(
            sessionId = sessionId,
            windowId = window.windowId,
            outcome = outcome,
            nativePath = nativePath,
            videoFirstPtsUs = videoFirstPtsUs.takeIf { it >= 0L },
            videoLastPtsUs = videoLastPtsUs.takeIf { it >= 0L },
            audioFirstPtsUs = audioFirstPtsUs.takeIf { it >= 0L },
            audioLastPtsUs = audioLastPtsUs.takeIf { it >= 0L },
            stage = errorStage,
            message = errorMessage,
        )
    }

    private companion object {
        /**
         * One thread shared by all sessions, so file validations run one at a time.
         */
        val validationExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
