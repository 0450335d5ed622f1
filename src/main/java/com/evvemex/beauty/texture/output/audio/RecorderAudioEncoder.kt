/*
 * Encodes PCM frames to AAC with MediaCodec on a dedicated audio-priority thread. Producers call
 * offer, which puts frames in a ten-frame bounded queue and treats a full queue as a fatal
 * overrun. runEncoder polls that queue, splits each frame across codec input buffers with
 * per-chunk timestamps, and drains output to onSample. After stop, it empties the queue, sends end
 * of stream, drains, and calls onCompleted. The first failure freezes a ring history of recent
 * offers and polls, dumps it on a background task, and calls onError. Callbacks passed to release
 * run once the encoder thread has freed the codec, or at once if the thread never started.
 */
package com.evvemex.beauty.texture.output.audio

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Process
import android.os.SystemClock
import android.util.Log
import java.io.IOException
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Creates and configures an encoder. If this fails with insufficient resources, a transient codec
 * error, or an IOException, it waits on releaseFuture and retries once, but only if the future
 * completes with true.
 */
fun startRecordingCodec(
    mimeType: String,
    releaseFuture: CompletableFuture<Boolean>?,
    configure: MediaCodec.() -> Unit
): MediaCodec {
    // Releases the codec when configure throws, so a failed attempt keeps no codec.
    fun allocate(): MediaCodec {
        val codec = MediaCodec.createEncoderByType(mimeType)
        try {
            configure(codec)
            return codec
        } catch (error: Exception) {
            codec.release()
            throw error
        }
    }
    return try {
        allocate()
    } catch (error: Exception) {
        val audioCodecError = when (error) {
            is MediaCodec.CodecException -> error.errorCode == MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE ||
                error.isTransient
            is IOException -> true
            else -> false
        }
        // Other errors propagate at once. For resource errors, get blocks this thread until the
        // future completes, and null or false rethrows the original error.
        if (!audioCodecError) throw error
        // Retry once, only when the future reports that resources were freed.
        if (releaseFuture?.get() != true) throw error
        allocate()
    }
}

/**
 * When allocationWait is given, start blocks until the encoder thread has finished its codec
 * allocation attempt, whether or not it succeeded.
 */
internal class RecorderAudioEncoder(
    private val sampleRate: Int,
    private val channelCount: Int,
    private val onFormatChanged: (MediaFormat) -> Unit,
    private val onSample: (EncodedSample) -> Unit,
    private val onCompleted: () -> Unit,
    private val onError: (String) -> Unit,
    private val allocationWait: CompletableFuture<Boolean>? = null,
) {
    /**
     * A copy of one codec output buffer's valid bytes, with its timestamp and codec flags.
     */
    data class EncodedSample(
        val data: ByteArray,
        val presentationTimeUs: Long,
        val flags: Int,
    )

    private companion object {
        const val TAG = "RecorderAudioEncoder"
        /**
         * A hint to the codec; the actual chunk size follows each input buffer's capacity.
         */
        const val MAX_INPUT_SIZE = 4096
        const val AUDIO_BIT_RATE_PER_CHANNEL = 96_000
        const val CODEC_POLL_US = 10_000L
        /**
         * Total time allowed to obtain one input buffer, with output drained between 10 ms
         * attempts.
         */
        const val INPUT_TIMEOUT_NS = 1_000_000_000L
        /**
         * Total time allowed for the end-of-stream buffer to come out of the codec.
         */
        const val EOS_TIMEOUT_NS = 3_000_000_000L
        const val QUEUE_POLL_MS = 10L
        const val PCM_QUEUE_CAPACITY = 10
        const val PCM_BYTES_PER_SAMPLE = 2

    }

    /**
     * Phases recorded by FaultEvidence.move. Time spent in INPUT, PREPARE, QUEUE and DRAIN is
     * charged to the frame being consumed.
     */
    enum class Stage {
        START,
        INIT,
        READY,
        POLL,
        BETWEEN,
        PREPARE,
        INPUT,
        QUEUE,
        DRAIN,
        EOS,
    }

    /** Preallocated ring entry. Mutate only under evidence lock. */
    class Offer {
        var arrivalNs = 0L
        var ptsUs = 0L
        var bytes = 0
        var accepted = false
    }

    /** Active consumption fields are complete before publication. */
    class Consumption {
        var pollNs = 0L
        var lastProgressNs = 0L
        var ptsUs = 0L
        var inputNs = 0L
        var prepareNs = 0L
        var queueNs = 0L
        var drainNs = 0L
    }

    // Fixed-size ring history of recent offers and polls, dumped on failure.
    class FaultEvidence {
        /**
         * One slot more than the queue capacity, so the 11 most recent offers are kept.
         */
        private val offers = Array(PCM_QUEUE_CAPACITY + 1) { Offer() }
        private val consumed = Array(PCM_QUEUE_CAPACITY) { Consumption() }
        /**
         * Set by start and used as the id on every dump line.
         */
        var requestNs = 0L
        private var tid = 0
        private var entryNs = 0L
        private var readyNs = 0L
        /**
         * Nonzero once a failure is frozen; after that, move changes nothing.
         */
        var failureNs = 0L
        private var stage = Stage.START
        private var stageNs = 0L // when the current stage was entered
        private var current: Consumption? = null
        private var offerCount = 0L
        private var pollCount = 0L

        /**
         * Adds the time since the last stage change to the current frame's counter for the stage
         * being left. For example, leaving INPUT after 3 ms adds 3000000 to inputNs. POLL and EOS
         * detach the current frame. A non-null polled frame takes the next ring slot, overwriting
         * the oldest.
         */
        @Synchronized
        fun move(next: Stage, polled: RecorderPcmFrame? = null) {
            // Freezing keeps the stage and timings as they were at the moment of failure for the
            // later dump.
            if (failureNs != 0L) return
            val now = SystemClock.elapsedRealtimeNanos()
            val elapsed = now - stageNs
            current?.let { frame ->
                frame.lastProgressNs = now
                when (stage) {
                    Stage.INPUT -> frame.inputNs += elapsed
                    Stage.PREPARE -> frame.prepareNs += elapsed
                    Stage.QUEUE -> frame.queueNs += elapsed
                    Stage.DRAIN -> frame.drainNs += elapsed
                    else -> Unit
                }
            }
            when (next) {
                Stage.INIT -> {
                    entryNs = now
                    tid = Process.myTid()
                }
                Stage.READY -> readyNs = now
                Stage.POLL, Stage.EOS -> current = null
                else -> Unit
            }
            if (polled != null) {
                current = consumed[(pollCount++ % consumed.size).toInt()].also { frame ->
                    frame.pollNs = now
                    frame.lastProgressNs = now
                    frame.ptsUs = polled.presentationTimeUs
                    frame.inputNs = 0L
                    frame.prepareNs = 0L
                    frame.queueNs = 0L
                    frame.drainNs = 0L
                }
            }
            stage = next
            stageNs = now
        }

        /**
         * Not synchronized itself; the encoder's offer calls it while holding the evidence
         * monitor, the same lock that move uses.
         */
        fun offer(arrivalNs: Long, frame: RecorderPcmFrame, accepted: Boolean) {
            offers[(offerCount++ % offers.size).toInt()].also { record ->
                record.arrivalNs = arrivalNs
                record.ptsUs = frame.presentationTimeUs
                record.bytes = frame.length
                record.accepted = accepted
            }
        }

        /**
         * Logs one summary line, then the surviving offer and poll entries, oldest first.
         */
        fun dump(reason: String, sampleRate: Int, channels: Int) {
            val fault = failureNs
            // START means move never ran, so the request time is reported instead.
            val currentAt = if (stage == Stage.START) requestNs else stageNs
            val activePts = current?.ptsUs ?: -1L

            Log.w(
                TAG,
                buildString {
                    append("aacFault id=").append(requestNs)
                    append(" reason=").append(reason)
                    append(" rate=").append(sampleRate).append(" channels=").append(channels)
                    append(" tid=").append(tid).append(" entryNs=").append(entryNs)
                    append(" readyNs=").append(readyNs).append(" failureNs=").append(fault)
                    append(" stage=").append(stage).append(" stageNs=").append(currentAt)
                    append(" activePtsUs=").append(activePts)
                    append(" offerCount=").append(offerCount)
                    append(" pollCount=").append(pollCount)
                }
            )
            // Only the last ring-size entries survive. For example, offerCount 25 with 11 slots
            // logs sequences 14 to 24.
            for (sequence in maxOf(0L, offerCount - offers.size) until offerCount) {
                val record = offers[(sequence % offers.size).toInt()]
                Log.w(
                    TAG,
                    buildString {
                        append("aacOffer id=").append(requestNs)
                        append(" seq=").append(sequence)
                        append(" ns=").append(record.arrivalNs)
                        append(" ptsUs=").append(record.ptsUs)
                        append(" bytes=").append(record.bytes)
                        append(" accepted=").append(record.accepted)
                    }
                )
            }
            for (sequence in maxOf(0L, pollCount - consumed.size) until pollCount) {
                val record = consumed[(sequence % consumed.size).toInt()]
                Log.w(
                    TAG,
                    buildString {
                        append("aacPoll id=").append(requestNs)
                        append(" seq=").append(sequence)
                        append(" ns=").append(record.pollNs)
                        append(" lastNs=").append(record.lastProgressNs)
                        append(" ptsUs=").append(record.ptsUs)
                        append(" inputNs=").append(record.inputNs)
                        append(" prepareNs=").append(record.prepareNs)
                        append(" queueNs=").append(record.queueNs)
                        append(" drainNs=").append(record.drainNs)
                    }
                )
            }
        }
    }

    /**
     * Bounded, so a producer is never blocked; a full queue ends the recording as an overrun.
     */
    private val pcmQueue = ArrayBlockingQueue<RecorderPcmFrame>(PCM_QUEUE_CAPACITY)
    private val started = AtomicBoolean(false)
    private val stopRequested = AtomicBoolean(false)
    private val failed = AtomicBoolean(false)
    private val evidence = FaultEvidence()
    /**
     * A Thread can be started only once, so started limits each encoder to a single run.
     */
    private val thread = Thread(::runEncoder, "RecorderAudioEncoder")
    /**
     * End time of the furthest audio queued so far; used as the end-of-stream timestamp.
     */
    private var lastQueuedEndUs = 0L

    /**
     * Present only with allocationWait; counted down in runEncoder after the allocation attempt.
     */
    private val allocationReady = allocationWait?.let { CountDownLatch(1) }
    private val releaseLock = Any()
    private val releaseCallbacks = ArrayList<() -> Unit>()
    private var released = false

    fun start() {
        if (started.compareAndSet(false, true)) {
            evidence.requestNs = SystemClock.elapsedRealtimeNanos()
            thread.start()
            allocationReady?.await()
        }
    }

    /**
     * Returns false once stopped or failed. failed is checked again under the lock because a
     * failure may have been frozen between the first check and the lock. An overrun is frozen
     * inside the lock and published outside it.
     */
    fun offer(frame: RecorderPcmFrame): Boolean {
        if (!started.get() || stopRequested.get() || failed.get()) return false
        val arrivalNs = SystemClock.elapsedRealtimeNanos()
        synchronized(evidence) {
            if (failed.get()) return false
            val accepted = pcmQueue.offer(frame)
            evidence.offer(arrivalNs, frame, accepted)
            if (accepted) return true
            freezeFailure()
        }
        publishFailure("Recording audio overrun")
        return false
    }

    /**
     * runEncoder encodes the frames already queued, then sends end of stream.
     */
    fun stop() { stopRequested.set(true) }

    /**
     * Same release pattern as the capture source: the callback runs at once if already released,
     * or else when runEncoder finishes.
     */
    fun release(callback: (() -> Unit)? = null) {
        val releasedAlready = synchronized(releaseLock) {
            if (released) true else { if (callback != null) releaseCallbacks += callback; false }
        }
        if (releasedAlready) { callback?.invoke(); return }
        stop()
        if (!started.get()) signalReleased() // Otherwise runEncoder signals it.
    }

    /**
     * Order: allocate the codec, loop polling and queueing frames with a non-blocking drain after
     * each poll, then send end of stream and drain fully unless a failure occurred. The codec is
     * always freed before release callbacks run.
     */
    private fun runEncoder() {
        evidence.move(Stage.INIT)
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
        var codec: MediaCodec? = null
        try {
            codec = try {
                startRecordingCodec(
                    MediaFormat.MIMETYPE_AUDIO_AAC,
                    allocationWait,
                    ::startEncoder,
                ).also { evidence.move(Stage.READY) }
            } finally {
                allocationReady?.countDown()
            }
            while (!failed.get()) {
                // Stopping waits for the queue to empty, so frames accepted before stop are still
                // encoded.
                if (stopRequested.get() && pcmQueue.isEmpty()) break
                evidence.move(Stage.POLL)
                // The 10 ms timeout makes the loop recheck the stop and failure flags regularly
                // even when no audio arrives.
                val frame = pcmQueue.poll(QUEUE_POLL_MS, TimeUnit.MILLISECONDS)
                evidence.move(Stage.BETWEEN, frame)
                if (frame != null) queueFrame(codec, frame)
                drainEncoder(codec, endOfStream = false)
            }
            // After a failure, no end of stream is sent and onCompleted is not called.
            if (!failed.get()) {
                evidence.move(Stage.EOS)
                queueEndOfStream(codec)
                drainEncoder(codec, endOfStream = true)
                onCompleted()
            }
        } catch (_: InterruptedException) {
            // Restore the interrupt flag.
            Thread.currentThread().interrupt()
            // An interrupt after stop was requested is not reported as a failure.
            if (!stopRequested.get()) reportFailure("Recording audio interrupted")
        } catch (exception: Exception) {
            reportFailure("Recording audio encoder failed: ${exception.message}")
        } finally {
            val cleanupStartedNs = SystemClock.elapsedRealtimeNanos()
            try { codec?.stop() } catch (_: Exception) {}
            try { codec?.release() } catch (_: Exception) {}
            pcmQueue.clear()
            // The shutdown timing line is logged only for failed runs.
            if (failed.get()) {
                Log.w(
                    TAG,
                    buildString {
                        append("aacShutdown id=").append(evidence.requestNs)
                        append(" cleanupNs=").append(cleanupStartedNs)
                        append(" releasedNs=").append(SystemClock.elapsedRealtimeNanos())
                    }
                )
            }
            signalReleased()
        }
    }

    private fun signalReleased() {
        val callbacks = synchronized(releaseLock) {
            if (released) return
            released = true
            releaseCallbacks.toList().also { releaseCallbacks.clear() }
        }
        callbacks.forEach { it() }
    }

    /**
     * Only the first failure is frozen and published; later ones return silently.
     */
    private fun reportFailure(message: String) {
        synchronized(evidence) {
            if (failed.get()) return
            freezeFailure()
        }
        publishFailure(message)
    }

    /**
     * Both callers hold the evidence monitor, so move cannot record a stage between the timestamp
     * and the flag.
     */
    private fun freezeFailure() {
        evidence.failureNs = SystemClock.elapsedRealtimeNanos()
        failed.set(true)
        stopRequested.set(true)
    }

    /**
     * The dump runs on the common pool, so onError is not delayed by logging.
     */
    private fun publishFailure(message: String) {
        CompletableFuture.runAsync { evidence.dump(message, sampleRate, channelCount) }
        onError(message)
    }

    /**
     * Bit rate scales with channels; for example, stereo gets 2 × 96000 = 192000.
     */
    private fun startEncoder(codec: MediaCodec) {
        val format = MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_AAC,
            sampleRate,
            channelCount,
        ).apply {
            setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC,
            )
            setInteger(
                MediaFormat.KEY_BIT_RATE,
                channelCount * AUDIO_BIT_RATE_PER_CHANNEL,
            )
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE)
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
    }

    /**
     * A format mismatch throws, which runEncoder reports as an encoder failure.
     */
    private fun queueFrame(codec: MediaCodec, frame: RecorderPcmFrame) {
        if (frame.sampleRate != sampleRate || frame.channelCount != channelCount) {
            error("Unsupported PCM format ${frame.sampleRate}/${frame.channelCount}")
        }
        val bytesPerFrame = channelCount * PCM_BYTES_PER_SAMPLE
        val dataEnd = minOf(frame.length, frame.data.size)
        // Drops a trailing partial sample frame; for example, stereo length 3842 gives payloadEnd
        // 3840.
        val payloadEnd = dataEnd - dataEnd % bytesPerFrame
        var offset = 0
        while (offset < payloadEnd && !failed.get()) {
            val inputIndex = dequeueInputBuffer(codec)
            evidence.move(Stage.PREPARE)
            val inputBuffer = codec.getInputBuffer(inputIndex)
                ?: error("Audio input buffer unavailable")
            inputBuffer.clear()
            val bytes = minOf(inputBuffer.capacity(), payloadEnd - offset)
                .let { it - it % bytesPerFrame }
            if (bytes <= 0) {
                error("Audio input buffer too small")
            }
            inputBuffer.put(frame.data, offset, bytes)
            // Each chunk is offset from the frame's timestamp by the samples before it; for
            // example, a stereo offset of 4096 bytes is 1024 frames, adding 21333 µs at 48 kHz.
            val pts = frame.presentationTimeUs +
                (offset / bytesPerFrame) * 1_000_000L / sampleRate
            evidence.move(Stage.QUEUE)
            codec.queueInputBuffer(inputIndex, 0, bytes, pts, 0)
            evidence.move(Stage.BETWEEN)
            val queuedEnd = pts + (bytes / bytesPerFrame) * 1_000_000L / sampleRate
            lastQueuedEndUs = maxOf(lastQueuedEndUs, queuedEnd)
            offset += bytes
        }
    }

    /**
     * An empty buffer flagged as end of stream, stamped at the end of the last queued audio.
     */
    private fun queueEndOfStream(codec: MediaCodec) {
        val inputIndex = dequeueInputBuffer(codec)
        evidence.move(Stage.QUEUE)
        codec.queueInputBuffer(
            inputIndex,
            0,
            0,
            lastQueuedEndUs,
            MediaCodec.BUFFER_FLAG_END_OF_STREAM,
        )
        evidence.move(Stage.BETWEEN)
    }

    /**
     * Each attempt waits up to 10 ms, with output drained between attempts so the codec can free
     * inputs. Throws after one second, or when a failure is set.
     */
    private fun dequeueInputBuffer(codec: MediaCodec): Int {
        val deadline = System.nanoTime() + INPUT_TIMEOUT_NS
        while (!failed.get()) {
            evidence.move(Stage.INPUT)
            val index = codec.dequeueInputBuffer(CODEC_POLL_US)
            evidence.move(Stage.BETWEEN)
            if (index >= 0) return index
            drainEncoder(codec, endOfStream = false)
            if (System.nanoTime() >= deadline) {
                error("Audio encoder input timeout")
            }
        }
        error("Audio encoder stopped")
    }

    /**
     * In normal mode it takes output until the codec has none ready. In end-of-stream mode it
     * polls every 10 ms until the end-of-stream flag appears, or throws after 3 s. Codec config
     * buffers are released but not forwarded.
     */
    private fun drainEncoder(codec: MediaCodec, endOfStream: Boolean) {
        evidence.move(Stage.DRAIN)
        val bufferInfo = MediaCodec.BufferInfo()
        val deadline = if (endOfStream) System.nanoTime() + EOS_TIMEOUT_NS else 0L
        while (!failed.get()) {
            when (val outputIndex = codec.dequeueOutputBuffer(
                bufferInfo,
                if (endOfStream) CODEC_POLL_US else 0L,
            )) {
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    if (!endOfStream) break
                    if (System.nanoTime() >= deadline) {
                        error("Audio encoder EOS timeout")
                    }
                }
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ->
                    onFormatChanged(codec.outputFormat)
                else -> if (outputIndex >= 0) {
                    val outputBuffer = codec.getOutputBuffer(outputIndex)
                    val isConfig = bufferInfo.flags and
                        MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
                    if (outputBuffer != null && bufferInfo.size > 0 && !isConfig) {
                        // Restricts the buffer to the valid region reported in bufferInfo before
                        // copying.
                        outputBuffer.position(bufferInfo.offset)
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                        val bytes = ByteArray(bufferInfo.size)
                        outputBuffer.get(bytes)
                        onSample(
                            EncodedSample(
                                data = bytes,
                                presentationTimeUs = bufferInfo.presentationTimeUs,
                                flags = bufferInfo.flags,
                            )
                        )
                    }
                    // Every dequeued output index is released, including skipped config and empty
                    // buffers, so the codec keeps output buffers available.
                    codec.releaseOutputBuffer(outputIndex, false)
                    if (bufferInfo.flags and
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                    ) {
                        break
                    }
                }
            }
        }
        evidence.move(Stage.BETWEEN)
    }

}
