/*
 * Opens a recorded file with MediaExtractor and reports, as a flag and a reason string, whether it
 * has a video track with a non-zero duration and an audio track. When an expected length is given,
 * the duration must also fall within one second of it. validateCallWindow runs those checks first,
 * then opens the file again to see whether the first video sample is a sync frame. Each path
 * releases its extractor in finally, and exceptions from opening or reading become an "unreadable"
 * result instead of propagating.
 */
package com.evvemex.beauty.texture.output

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File

/**
 * Checks a finished MP4 before it is handed out: it must open, hold one video and one audio
 * track, and last longer than zero (close to the expected length when one is given).
 */
object RecordedFileValidator {
    /**
     * reason is "ok" when valid, otherwise a short readable cause.
     */
    data class Validation(val valid: Boolean, val reason: String)

    /**
     * Largest allowed gap, in milliseconds, between the measured and expected duration.
     */
    private const val DURATION_TOLERANCE_MS = 1_000L

    fun validate(file: File, expectedDurationMs: Long? = null): Validation {
        if (!file.isFile) return Validation(false, "file missing")
        if (file.length() <= 0L) return Validation(false, "file empty")
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(file.absolutePath)
            // -1 means no video track was seen, and 0 means one was seen without a duration. With
            // several video tracks, the last one's value counts.
            var videoDurationUs = -1L
            var hasAudio = false
            for (index in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(index)
                // Tracks without a MIME type are skipped.
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/")) {
                    videoDurationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
                } else if (mime.startsWith("audio/")) {
                    hasAudio = true
                }
            }
            // The order of these checks decides which reason is reported: missing video comes
            // before missing audio, which comes before missing duration.
            if (videoDurationUs < 0L) return Validation(false, "no video track")
            if (!hasAudio) return Validation(false, "no audio track")
            if (videoDurationUs == 0L) return Validation(false, "no video duration")
            if (expectedDurationMs != null) {
                // Microseconds are truncated to milliseconds, so 10,999,999 µs gives 10,999 ms.
                // Against an expected 10,000 ms that gap of 999 passes, while 11,500 ms would fail
                // with a gap of 1,500.
                val durationMs = videoDurationUs / 1_000L
                if (kotlin.math.abs(durationMs - expectedDurationMs) > DURATION_TOLERANCE_MS) {
                    return Validation(false, "duration ${durationMs}ms, expected ${expectedDurationMs}ms")
                }
            }
            return Validation(true, "ok")
        } catch (error: Exception) {
            return Validation(false, "unreadable: ${error.message ?: error.javaClass.simpleName}")
        } finally {
            extractor.release()
        }
    }

    /** A call window file: the same checks, and its video must start on a key frame. */
    fun validateCallWindow(file: File): Validation {
        // A failure from the basic checks is returned unchanged.
        val base = validate(file)
        if (!base.valid) return base
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(file.absolutePath)
            for (index in 0 until extractor.trackCount) {
                val mime = extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME) ?: continue
                if (!mime.startsWith("video/")) continue
                // Only the first video track is checked; selecting it places the extractor on that
                // track's first sample, whose flags are then read.
                extractor.selectTrack(index)
                if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC == 0) {
                    return Validation(false, "video does not start on a key frame")
                }
                return Validation(true, "ok")
            }
            return Validation(false, "no video track")
        } catch (error: Exception) {
            return Validation(false, "unreadable: ${error.message ?: error.javaClass.simpleName}")
        } finally {
            extractor.release()
        }
    }
}
