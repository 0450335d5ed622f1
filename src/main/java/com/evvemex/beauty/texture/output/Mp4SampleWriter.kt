/*
 * Writes encoded video and audio samples into one MPEG-4 file through MediaMuxer. The muxer is
 * created on the first write, but it starts only when a muxer exists and both formats are known,
 * because tracks must be added before start. Samples that arrive earlier are queued in arrival
 * order and flushed right after start. The queue is capped by MAX_PENDING_MUXER_BYTES, and close
 * reports whether the muxer stopped, never started, or failed to stop.
 */
package com.evvemex.beauty.texture.output

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer
import java.util.ArrayDeque

internal class Mp4SampleWriter(private val outputPath: String) {

    enum class Track { VIDEO, AUDIO }

    enum class CloseResult { Written, NotStarted, StopFailed }

    data class PendingSample(
        val track: Track,
        val data: ByteArray,
        val presentationTimeUs: Long,
        val flags: Int
    )

    private companion object {
        /**
         * 8 * 1024 * 1024 = 8,388,608 bytes of queued sample data. A write that pushes the total
         * past this throws IllegalStateException from check, with that sample already queued.
         */
        private const val MAX_PENDING_MUXER_BYTES = 8 * 1024 * 1024
    }

    private var muxer: MediaMuxer? = null
    private var videoFormat: MediaFormat? = null
    private var audioFormat: MediaFormat? = null
    /**
     * Stays -1 until startMuxerIfReady adds the track; writeSample refuses a negative index.
     */
    private var videoTrackIndex = -1
    private var audioTrackIndex = -1
    private var started = false
    private val pending = ArrayDeque<PendingSample>()
    private var pendingBytes = 0

    fun setVideoFormat(format: MediaFormat) {
        videoFormat = format
        startMuxerIfReady()
    }

    fun setAudioFormat(format: MediaFormat) {
        audioFormat = format
        startMuxerIfReady()
    }

    fun writeVideo(data: ByteArray, pts: Long, flags: Int) = write(Track.VIDEO, data, pts, flags)
    fun writeAudio(data: ByteArray, pts: Long, flags: Int) = write(Track.AUDIO, data, pts, flags)

    fun close(): CloseResult {
        val current = muxer
        // Detaches the muxer and drops queued samples before stopping, so the writer holds none of
        // them once close returns.
        muxer = null
        pending.clear()
        pendingBytes = 0
        if (current == null) return CloseResult.NotStarted
        return try {
            // A muxer created by a write but never started has no tracks, so it is reported as
            // NotStarted rather than stopped.
            if (started) {
                current.stop()
                CloseResult.Written
            } else {
                CloseResult.NotStarted
            }
        } catch (_: IllegalStateException) {
            CloseResult.StopFailed
        } finally {
            // The muxer is released on every path, including after a failed stop.
            current.release()
        }
    }

    private fun write(track: Track, data: ByteArray, pts: Long, flags: Int) {
        // ensureMuxer runs only here, so the format setters alone never start the muxer; the first
        // write after both formats are set starts it.
        ensureMuxer()
        if (!started) {
            // Example: the video format is set but audio is still missing, so each write is queued
            // and adds its size to pendingBytes until setAudioFormat starts the muxer and flushes
            // the queue.
            pending.addLast(PendingSample(track, data, pts, flags))
            pendingBytes += data.size
            check(pendingBytes <= MAX_PENDING_MUXER_BYTES) { "muxer pending buffer overflow" }
            startMuxerIfReady()
            return
        }
        writeSample(track, data, pts, flags)
    }

    private fun ensureMuxer() {
        // Creates parent directories and deletes any existing file at outputPath, throwing
        // IllegalStateException if either step fails.
        if (muxer != null) return
        val file = File(outputPath)
        file.parentFile?.let { dir ->
            check(dir.exists() || dir.mkdirs()) { "output directory unavailable: ${dir.absolutePath}" }
        }
        if (file.exists()) {
            check(file.delete()) { "output file unavailable: $outputPath" }
        }
        muxer = MediaMuxer(file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    }

    private fun startMuxerIfReady() {
        if (started) return
        val current = muxer ?: return
        val video = videoFormat ?: return
        val audio = audioFormat ?: return
        // Both tracks are added before start, and the stored indices route each Track in
        // writeSample.
        videoTrackIndex = current.addTrack(video)
        audioTrackIndex = current.addTrack(audio)
        current.start()
        started = true
        // Queued samples are written in arrival order, and each one's size is subtracted so
        // pendingBytes returns to zero.
        while (pending.isNotEmpty()) {
            val sample = pending.removeFirst()
            pendingBytes -= sample.data.size
            writeSample(sample.track, sample.data, sample.presentationTimeUs, sample.flags)
        }
    }

    private fun writeSample(track: Track, data: ByteArray, pts: Long, flags: Int) {
        val trackIndex = if (track == Track.VIDEO) videoTrackIndex else audioTrackIndex
        check(trackIndex >= 0) { "muxer track missing" }
        val current = checkNotNull(muxer) { "muxer closed" }
        // The whole array is one sample: offset 0 and size data.size, with the caller's timestamp
        // and flags.
        val info = MediaCodec.BufferInfo().apply {
            set(0, data.size, pts, flags)
        }
        current.writeSampleData(trackIndex, ByteBuffer.wrap(data), info)
    }
}
