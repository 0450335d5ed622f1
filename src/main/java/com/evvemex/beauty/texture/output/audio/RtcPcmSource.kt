package com.evvemex.beauty.texture.output.audio

import android.os.SystemClock
import com.evdedex.rtc.AgoraEngineHolder
import com.evvemex.beauty.FaceBeautyCallRecordingSdk
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToLong

/**
 * Reads the RTC engine's recorded microphone PCM and delivers it as [RecorderPcmFrame]s timed on
 * the recorder clock.
 *
 * PCM16 mono 16 kHz end-to-end. The subscription goes through [sdk]'s engine bridge and is only
 * held while the source is active.
 */
internal class RtcPcmSource(private val sdk: FaceBeautyCallRecordingSdk) : PcmAudioSource {

    val format = RecorderAudioFormat(
        sampleRate = SAMPLE_RATE,
        channelCount = CHANNEL_COUNT,
    )

    // Frame state below is only touched under `lock`.
    private val lock = Any()
    private val active = AtomicBoolean(false)
    private var deliveredSamples: Long = 0
    private var sourceOffsetUs: Long? = null
    private var onFrame: ((RecorderPcmFrame) -> Unit)? = null
    private var unsubscribe: (() -> Unit)? = null
    private var anchorUs: Long = -1L
    private var originNs: Long = 0L

    @Synchronized
    override fun start(
        originNs: Long,
        onFormat: (RecorderAudioFormat) -> Unit,
        onFrame: (RecorderPcmFrame) -> Unit,
        onFailure: () -> Unit,
    ) {
        // A second start while active returns here, so the callbacks and origin from the first
        // start stay in effect.
        if (!active.compareAndSet(false, true)) return
        this.originNs = originNs
        synchronized(lock) {
            anchorUs = -1L
            deliveredSamples = 0
            sourceOffsetUs = null
            this.onFrame = onFrame
        }
        onFormat(format)
        unsubscribe = when (sdk) {
            FaceBeautyCallRecordingSdk.ZEGO -> {
                // Only finite, non-negative timestamps are used; ms → µs.
                ZegoCaptureAudioHandler.subscribe { buffer, length, timestampMs ->
                    deliver(
                        buffer,
                        length,
                        timestampMs.takeIf { it.isFinite() && it >= 0.0 }?.let { (it * 1000.0).roundToLong() },
                        buffer.position(),
                    )
                }
            }
            FaceBeautyCallRecordingSdk.AGORA -> {
                // Only positive timestamps are used; ms → µs.
                AgoraEngineHolder.subscribeRecordedAudio { buffer, length, timestampMs ->
                    deliver(buffer, length, timestampMs.takeIf { it > 0L }?.let { it * 1000L }, 0)
                }
            }
        }
        if (unsubscribe == null) {
            // Subscription refused: undo the start and report failure.
            active.set(false)
            synchronized(lock) { this.onFrame = null }
            onFailure()
        }
    }

    @Synchronized
    override fun stop(onStopped: (() -> Unit)?) {
        // Stopping an inactive source still acknowledges, so every caller gets onStopped exactly
        // once per call.
        if (!active.compareAndSet(true, false)) {
            onStopped?.invoke()
            return
        }
        synchronized(lock) { onFrame = null }
        unsubscribe?.invoke()
        unsubscribe = null
        // Late callbacks are dropped by the active check in deliver, so acknowledge immediately.
        onStopped?.invoke()
    }

    private fun deliver(
        buffer: ByteBuffer,
        sizeInBytes: Int,
        sourceTimestampUs: Long?,
        sourceStartPosition: Int,
    ) {
        synchronized(lock) {
            // Checked under the same lock stop uses to clear the sink, so no frame reaches a sink
            // after stop returns.
            if (!active.get()) return
            val sink = onFrame ?: return
            // Read through a duplicate so the caller's buffer position is left untouched.
            val data = buffer.duplicate().apply {
                clear()
                position(sourceStartPosition)
            }
            val take = minOf(sizeInBytes, data.remaining())
            if (take <= 0) return
            val bytes = ByteArray(take)
            data.get(bytes)
            // An odd trailing byte is left out of the sample count and timing but is still copied
            // into the frame.
            val samples = take / BYTES_PER_SAMPLE
            if (samples <= 0) return

            // For example, 640 bytes give 320 samples, which last 320 * 1_000_000 / 16_000 =
            // 20_000 µs.
            val durationUs = samples * 1_000_000L / SAMPLE_RATE
            if (anchorUs < 0) {
                // First frame: anchor to the recorder clock, backdated by this frame's duration.
                anchorUs = ((SystemClock.elapsedRealtimeNanos() - originNs) / 1_000L - durationUs)
                    .coerceAtLeast(0L)
            }
            // Offsets come from the running sample count, so frames stay back to back. After
            // 16_000 samples the next frame sits 1_000_000 µs past the anchor.
            val sampleOffsetUs = deliveredSamples * 1_000_000L / SAMPLE_RATE
            if (sourceTimestampUs != null) {
                // Only the first source timestamp fixes the offset to the recorder clock; later
                // ones can only move the anchor forward.
                val mapped = sourceOffsetUs
                    ?: (anchorUs + sampleOffsetUs - sourceTimestampUs).also { sourceOffsetUs = it }
                // For example, after 1 s of samples, a source timestamp 1.2 s past the first one
                // moves the anchor 200 ms later. A source clock running behind never pulls it
                // back.
                anchorUs = maxOf(anchorUs, mapped + sourceTimestampUs - sampleOffsetUs)
            }
            val frameUs = anchorUs + sampleOffsetUs
            // Counted after frameUs, so a frame's offset covers only the samples before it.
            deliveredSamples += samples
            sink(
                RecorderPcmFrame(
                    data = bytes,
                    length = take,
                    sampleRate = SAMPLE_RATE,
                    channelCount = CHANNEL_COUNT,
                    presentationTimeUs = frameUs,
                )
            )
        }
    }

    private companion object {
        private const val SAMPLE_RATE = 16_000
        private const val CHANNEL_COUNT = 1
        private const val BYTES_PER_SAMPLE = 2
    }
}
