/*
 * Captures 16-bit PCM from the microphone on its own audio-priority thread and passes timestamped
 * copies to the callbacks given to start. start launches a thread that runs runAudioCapture. That
 * loop builds an AudioRecord through createAudioRecord, reports the format once, and reads
 * fixed-size blocks until running is cleared. On a dead-object read it releases the record and
 * rebuilds it with the same profile, up to a retry limit. stop clears running, stops the active
 * record so a blocking read returns, and interrupts the thread. Completion callbacks queued under
 * releaseLock run once, from signalReleased, when the thread exits.
 */
package com.evvemex.beauty.texture.output.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.atomic.AtomicReference

class LocalMicPcmSource : PcmAudioSource {
    private val tag = "LocalMicPcmSource"
    /**
     * The record in use, so stop on another thread can unblock it; the capture thread clears it
     * with compareAndSet, so it only ever clears its own record.
     */
    private val activeAudioRecord = AtomicReference<AudioRecord?>()
    private val releaseLock = Any()
    /**
     * onStopped callbacks waiting for the capture thread to finish; guarded by releaseLock
     * together with released.
     */
    private val releaseCallbacks = mutableListOf<() -> Unit>()

    /**
     * Written by start and stop on the caller's thread and read on every pass of the capture
     * loops.
     */
    @Volatile
    private var running = false
    private var audioThread: Thread? = null
    /**
     * True once signalReleased has run for the current session; start resets it.
     */
    private var released = false

    override fun start(
        startNanos: Long,
        onFormat: (RecorderAudioFormat) -> Unit,
        onFrame: (RecorderPcmFrame) -> Unit,
        onFailure: () -> Unit
    ) {
        // A second start while a thread exists is ignored; audioThread is cleared only in
        // signalReleased, so start works again after the previous thread has exited.
        if (audioThread != null) return
        running = true
        // Resets release state so that stop calls for this session wait for this thread rather
        // than firing at once.
        synchronized(releaseLock) {
            released = false
            releaseCallbacks.clear()
        }
        val thread = Thread(
            {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO)
                    runAudioCapture(startNanos, onFormat, onFrame, onFailure)
                } finally {
                    // Runs whichever way capture ends, including an exception thrown from a
                    // callback, so queued onStopped callbacks always fire.
                    signalReleased()
                }
            },
            "LocalMicPcmSource"
        )
        audioThread = thread
        thread.start()
    }

    /**
     * When already released, onStopped runs at once on the caller's thread; otherwise it is queued
     * and runs on the capture thread as that thread exits.
     */
    override fun stop(onStopped: (() -> Unit)?) {
        val stopped = synchronized(releaseLock) {
            if (released) {
                true
            } else {
                onStopped?.let(releaseCallbacks::add)
                false
            }
        }
        if (stopped) {
            onStopped?.invoke()
            return
        }
        running = false
        try {
            // Stopping the record makes a blocking read return, so the loop can see that running
            // is false.
            activeAudioRecord.get()?.stop()
        } catch (error: Exception) {
            Log.w(tag, "audio record unblock failed", error)
        }
        audioThread?.interrupt()
        // With no thread started, nothing else would call signalReleased, so queued callbacks are
        // flushed here.
        if (audioThread == null) signalReleased()
    }

    /**
     * Returns on stop, on unrecoverable failure, or after too many consecutive recoveries.
     * onFailure is called at most once per run.
     */
    private fun runAudioCapture(
        startNanos: Long,
        onFormat: (RecorderAudioFormat) -> Unit,
        onFrame: (RecorderPcmFrame) -> Unit,
        onFailure: () -> Unit
    ) {
        // These survive record rebuilds: the format is reported once, timestamps stay increasing
        // across records, retryCount counts consecutive recoveries, and preferredProfile pins
        // rebuilds to the profile that worked.
        var formatReported = false
        var lastAudioPtsUs = -1L
        var retryCount = 0
        var preferredProfile: CaptureProfile? = null
        while (running) {
            // Null means no profile produced a usable record, which ends capture as a failure.
            val prepared = createAudioRecord(preferredProfile) ?: run {
                onFailure()
                return
            }
            val audioRecord = prepared.audioRecord
            preferredProfile = prepared.profile
            activeAudioRecord.set(audioRecord)
            val channelCount = audioRecord.channelCount
            val bytesPerFrame = AUDIO_BYTES_PER_SAMPLE * channelCount
            // One read block holds 960 sample frames; for stereo that is 960 × 2 × 2 = 3840 bytes,
            // or 20 ms at 48 kHz.
            val audioBuffer = ByteArray(AUDIO_SAMPLES_PER_FRAME * bytesPerFrame)
            val restart = try {
                if (!formatReported) {
                    onFormat(RecorderAudioFormat(audioRecord.sampleRate, audioRecord.channelCount))
                    formatReported = true
                }
                // Checked after onFormat because stop may have been called meanwhile; the return
                // still runs the finally block that releases the record.
                if (!running) return
                audioRecord.startRecording()
                // startRecording can leave the record in a non-recording state without throwing,
                // so the state is checked explicitly.
                if (audioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                    onFailure()
                    return
                }
                var shouldRestart = false
                while (running) {
                    val read = audioRecord.read(audioBuffer, 0, audioBuffer.size, AudioRecord.READ_BLOCKING)
                    if (read > 0) {
                        // Timestamp of the first sample in the buffer, kept strictly increasing.
                        val durationUs = read / bytesPerFrame * 1_000_000L / AUDIO_SAMPLE_RATE
                        // Example: a stereo read of 3840 bytes is 960 frames, giving durationUs
                        // 20000; if 500000 µs have passed since startNanos, the block is stamped
                        // 480000. If two reads compute the same value, the next line makes the
                        // second one 480001.
                        val nowUs = ((SystemClock.elapsedRealtimeNanos() - startNanos)
                            .coerceAtLeast(0L) / 1_000L - durationUs).coerceAtLeast(0L)
                        lastAudioPtsUs = maxOf(nowUs, lastAudioPtsUs + 1L)
                        onFrame(
                            RecorderPcmFrame(
                                audioBuffer.copyOf(read),
                                read,
                                audioRecord.sampleRate,
                                audioRecord.channelCount,
                                lastAudioPtsUs
                            )
                        )
                        // Resetting here makes the recovery limit apply only to consecutive
                        // dead-object failures with no successful read between them.
                        retryCount = 0
                    } else if (read == AudioRecord.ERROR_DEAD_OBJECT) {
                        // A dead record is released in finally and rebuilt by the outer loop.
                        shouldRestart = true
                        break
                    } else if (read == AudioRecord.ERROR_INVALID_OPERATION ||
                        read == AudioRecord.ERROR_BAD_VALUE ||
                        read == AudioRecord.ERROR
                    ) {
                        // Any other non-positive result, including 0, falls through and the loop
                        // reads again.
                        Log.e(tag, "audio read failed: $read")
                        onFailure()
                        return
                    }
                }
                // True only after a dead-object read; false when running was cleared.
                shouldRestart
            } catch (error: Exception) {
                // Exceptions after stop, such as those from a record that stop has already
                // stopped, end capture silently.
                if (running) {
                    Log.e(tag, "audio capture failed", error)
                    onFailure()
                }
                return
            } finally {
                // Cleared before release so stop cannot call stop on a released record through
                // this reference.
                activeAudioRecord.compareAndSet(audioRecord, null)
                try {
                    if (audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.stop()
                    }
                } catch (error: Exception) {
                    Log.w(tag, "audio record stop failed", error)
                }
                audioRecord.release()
            }
            if (!restart) return
            if (!running) return
            retryCount += 1
            // With a limit of 2, the third dead-object failure in a row calls onFailure instead of
            // rebuilding.
            if (retryCount > MAX_RECOVERY_ATTEMPTS) {
                onFailure()
                return
            }
            try {
                // Pauses 40 ms before rebuilding. An interrupt from stop ends capture here and
                // re-sets the interrupt flag.
                Thread.sleep(RECOVERY_DELAY_MS)
            } catch (error: InterruptedException) {
                Thread.currentThread().interrupt()
                return
            }
        }
    }

    /**
     * Tries only the pinned profile when one is given, or else every profile in list order.
     * Returns the first record that initializes and reports 48 kHz with the profile's channel
     * count.
     */
    @SuppressLint("MissingPermission")
    private fun createAudioRecord(profile: CaptureProfile?): PreparedAudioRecord? {
        val profiles = profile?.let { listOf(it) } ?: CAPTURE_PROFILES
        for (candidate in profiles) {
            val candidateMinBufferSize = AudioRecord.getMinBufferSize(
                AUDIO_SAMPLE_RATE,
                candidate.channelMask,
                AudioFormat.ENCODING_PCM_16BIT
            )
            // getMinBufferSize returns an error code of zero or less when the combination is
            // unsupported, so that profile is skipped.
            if (candidateMinBufferSize <= 0) continue
            // At least four read blocks; for stereo that is 960 × 2 × 2 × 4 = 15360 bytes, unless
            // the platform minimum is larger.
            val bufferSize = maxOf(
                candidateMinBufferSize,
                AUDIO_SAMPLES_PER_FRAME * candidate.channelCount * AUDIO_BYTES_PER_SAMPLE * 4
            )
            try {
                val audioFormat = AudioFormat.Builder()
                    .setSampleRate(AUDIO_SAMPLE_RATE)
                    .setChannelMask(candidate.channelMask)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .build()
                val audioRecord = AudioRecord.Builder()
                    .setAudioSource(candidate.source)
                    .setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(bufferSize)
                    .build()
                val ready = audioRecord.state == AudioRecord.STATE_INITIALIZED &&
                        audioRecord.sampleRate == AUDIO_SAMPLE_RATE &&
                        audioRecord.channelCount == candidate.channelCount
                if (ready) return PreparedAudioRecord(audioRecord, candidate)
                // A record that built but does not match is released before the next candidate is
                // tried.
                audioRecord.release()
            } catch (error: Exception) {
                // A build failure is logged, and the next profile is tried.
                Log.w(tag, "audio source init failed source=${candidate.source} channels=${candidate.channelCount}", error)
            }
        }
        return null
    }

    /**
     * Runs its body once per session. Clearing audioThread lets start launch a new thread.
     * Callbacks run after the lock is left.
     */
    private fun signalReleased() {
        val callbacks = synchronized(releaseLock) {
            if (released) return
            released = true
            audioThread = null
            releaseCallbacks.toList().also { releaseCallbacks.clear() }
        }
        callbacks.forEach { it() }
    }

    /**
     * A capture source, its channel mask, and the channel count the built record must report.
     */
    private data class CaptureProfile(
        val source: Int,
        val channelMask: Int,
        val channelCount: Int
    )

    private data class PreparedAudioRecord(
        val audioRecord: AudioRecord,
        val profile: CaptureProfile
    )

    private companion object {
        /**
         * The order is the order of preference: stereo camcorder, stereo mic, mono voice
         * recognition, mono mic, then mono default.
         */
        private val CAPTURE_PROFILES = listOf(
            CaptureProfile(
                source = MediaRecorder.AudioSource.CAMCORDER,
                channelMask = AudioFormat.CHANNEL_IN_STEREO,
                channelCount = AUDIO_CHANNEL_COUNT_STEREO
            ),
            CaptureProfile(
                source = MediaRecorder.AudioSource.MIC,
                channelMask = AudioFormat.CHANNEL_IN_STEREO,
                channelCount = AUDIO_CHANNEL_COUNT_STEREO
            ),
            CaptureProfile(
                source = MediaRecorder.AudioSource.VOICE_RECOGNITION,
                channelMask = AudioFormat.CHANNEL_IN_MONO,
                channelCount = AUDIO_CHANNEL_COUNT_MONO
            ),
            CaptureProfile(
                source = MediaRecorder.AudioSource.MIC,
                channelMask = AudioFormat.CHANNEL_IN_MONO,
                channelCount = AUDIO_CHANNEL_COUNT_MONO
            ),
            CaptureProfile(
                source = MediaRecorder.AudioSource.DEFAULT,
                channelMask = AudioFormat.CHANNEL_IN_MONO,
                channelCount = AUDIO_CHANNEL_COUNT_MONO
            )
        )
        private const val AUDIO_BYTES_PER_SAMPLE = 2
        private const val AUDIO_CHANNEL_COUNT_MONO = 1
        private const val AUDIO_CHANNEL_COUNT_STEREO = 2
        /**
         * 960 samples at 48000 Hz is 20 ms per read.
         */
        private const val AUDIO_SAMPLES_PER_FRAME = 960
        private const val AUDIO_SAMPLE_RATE = 48000
        private const val MAX_RECOVERY_ATTEMPTS = 2
        private const val RECOVERY_DELAY_MS = 40L
    }
}
