/*
 * Combines the video of one file and the audio of another into one MPEG-4 file by copying
 * compressed samples, not re-encoding them. inspectTrack first scans each source for its first
 * matching track, its first timestamp and its duration. merge then shifts both tracks onto a
 * timeline whose zero is the earlier start time. It opens one TrackReader per track and keeps
 * writing whichever has the smaller output timestamp, so samples reach the muxer interleaved in
 * time order. Samples past the shorter track's end are dropped, and RecordedFileValidator checks
 * the finished file before its path is returned.
 */
package com.evvemex.beauty.texture.output

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer

import android.util.Log

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

import kotlin.math.max
import kotlin.math.min

/**
 * Muxes the first video track of one file and the first audio track of another into one MP4
 * without re-encoding. Both tracks are placed on a shared timeline from their start times and
 * cut at the end of their common interval.
 */
object CallRecordingMuxer {
    /**
     * Muxes [videoPath] + [audioPath] into [outputPath]; returns the output's absolute path, or
     * null (with a warn log) when the tracks share no interval, the output can't be prepared or
     * the merged file fails validation.
     */
    @Throws(IOException::class)
    fun merge(
            videoPath: String,
            audioPath: String,
            outputPath: String,
            videoStartUs: Long,
            audioStartUs: Long,
            expectedDurationMs: Long? = null,
    ): String? {
        val video = inspectTrack(videoPath, "video/")
        val audio = inspectTrack(audioPath, "audio/")
        // Example: video starting at 1_000_000 µs and audio at 1_250_000 µs give baseUs 1_000_000
        // and timeline starts of 0 and 250_000.
        val baseUs = minOf(videoStartUs, audioStartUs)
        val videoTimelineStartUs = videoStartUs - baseUs
        val audioTimelineStartUs = audioStartUs - baseUs
        // End of the shorter track on the shared timeline; with the example above, a 10_000_000 µs
        // video and a 9_000_000 µs audio give min(10_000_000, 9_250_000) = 9_250_000.
        val timelineEndUs =
                min(
                                videoTimelineStartUs + video.durationUs,
                                audioTimelineStartUs + audio.durationUs,
                        )
                        .also {
                            // There is no overlap when one track ends at or before the other
                            // begins; the return inside also exits merge itself.
                            if (it <=
                                            max(videoTimelineStartUs, audioTimelineStartUs)
                            ) {
                                Log.w("CallRecordingMuxer", "audio and video have no common interval")
                                return null
                            }
                        }
        val output = File(outputPath)
        // A path with no parent directory skips this check.
        output.parentFile?.let { parent ->
            if (!parent.exists() && !parent.mkdirs()) {
                Log.w("CallRecordingMuxer", "output directory unavailable")
                return null
            }
        }
        // Any old file at the path is removed first, and a failed delete aborts before the muxer
        // is created.
        if (output.exists() && !output.delete()) {
            Log.w("CallRecordingMuxer", "output file unavailable")
            return null
        }
        val muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        var started = false
        try {
            // Both tracks must be added before start(), which MediaMuxer requires.
            val videoTrack = muxer.addTrack(video.format)
            val audioTrack = muxer.addTrack(audio.format)
            muxer.start()
            // Tells the failure path below whether stop() may be called.
            started = true
            TrackReader(video, videoTrack, videoTimelineStartUs).use { videoReader ->
                TrackReader(audio, audioTrack, audioTimelineStartUs).use { audioReader ->
                    while (videoReader.hasSample || audioReader.hasSample) {
                        val reader =
                                when {
                                    !videoReader.hasSample -> audioReader
                                    !audioReader.hasSample -> videoReader
                                    // Ties go to video; exhausted readers are handled first, so
                                    // both readers here still have samples.
                                    videoReader.outputPresentationTimeUs <=
                                            audioReader.outputPresentationTimeUs -> videoReader
                                    else -> audioReader
                                }
                        // discard() runs this reader to its end, so from then on only the other
                        // reader is written.
                        if (reader.outputPresentationTimeUs > timelineEndUs) {
                            reader.discard()
                            continue
                        }
                        reader.writeTo(muxer)
                    }
                }
            }
            muxer.stop()
        } catch (throwable: Throwable) {
            // On any failure the partial output is deleted and the error rethrown; the finally
            // still stops a started muxer, ignoring errors from stop, and always releases it.
            try {
                output.delete()
                throw throwable
            } finally {
                if (started) runCatching { muxer.stop() }
                muxer.release()
            }
        }
        // Reached only on success, because the catch path releases in its own finally and
        // rethrows.
        muxer.release()
        // The check runs on the stopped and released file; expectedDurationMs may be null and is
        // passed on unchanged.
        val validation = RecordedFileValidator.validate(output, expectedDurationMs)
        if (!validation.valid) {
            output.delete()
            Log.w("CallRecordingMuxer", "merged recording invalid: ${validation.reason}")
            return null
        }
        return output.absolutePath
    }

    @Throws(IOException::class)
    private fun inspectTrack(path: String, prefix: String): TrackInfo {
        // A local extractor released in finally, so this scan does not move the extractors that
        // TrackReader opens on its own.
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path)
            var trackIndex = -1
            var sourceFormat: MediaFormat? = null
            for (index in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(index)
                // A format without a MIME string cannot match the prefix.
                if (format.getString(MediaFormat.KEY_MIME).orEmpty().startsWith(prefix)) {
                    trackIndex = index
                    sourceFormat = format
                    break
                }
            }
            if (trackIndex < 0 || sourceFormat == null)
                    throw IllegalStateException("missing ${prefix.removeSuffix("/")} track")
            extractor.selectTrack(trackIndex)
            var first = -1L
            var last = -1L
            // Walks every sample in read order, keeping the first time seen and the last one.
            while (true) {
                val time = extractor.sampleTime
                if (time < 0) break
                if (first < 0) first = time
                last = time
                if (!extractor.advance()) break
            }
            // Duration is first-to-last sample time: samples at 0, 33_333 and 66_666 give 66_666;
            // a single sample, or all samples at one time, gives zero and is rejected.
            if (first < 0 || last <= first)
                    throw IllegalStateException("empty ${prefix.removeSuffix("/")} track")
            return TrackInfo(
                    path = path,
                    trackIndex = trackIndex,
                    format = sourceFormat,
                    firstPresentationTimeUs = first,
                    durationUs = last - first
            )
        } finally {
            extractor.release()
        }
    }

    data class TrackInfo(
            val path: String,
            val trackIndex: Int,
            val format: MediaFormat,
            val firstPresentationTimeUs: Long,
            val durationUs: Long
    )

    /**
     * Reads one source track sample by sample and rewrites each timestamp onto the shared
     * timeline; setDataSource in init can throw IOException.
     */
    class TrackReader @Throws(IOException::class) constructor(
            private val info: TrackInfo,
            private val outputTrackIndex: Int,
            private val startOffsetUs: Long
    ) : AutoCloseable {
        private val extractor = MediaExtractor()
        /**
         * The buffer is the larger of DEFAULT_BUFFER_SIZE and the format's max input size, so
         * readSampleData has room for a whole sample.
         */
        private val buffer =
                ByteBuffer.allocateDirect(
                        if (info.format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            max(DEFAULT_BUFFER_SIZE, info.format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                        } else {
                            DEFAULT_BUFFER_SIZE
                        }
                )

        init {
            extractor.setDataSource(info.path)
            extractor.selectTrack(info.trackIndex)
        }

        override fun close() {
            extractor.release()
        }

        /**
         * sampleTime turns negative once the extractor has passed the last sample.
         */
        val hasSample: Boolean get() = extractor.sampleTime >= 0

        val outputPresentationTimeUs: Long
            get() = if (hasSample) {
                // Example: a sample at 1_500_000 µs, in a track that starts at 1_000_000 with
                // offset 250_000, is written at 750_000.
                extractor.sampleTime - info.firstPresentationTimeUs + startOffsetUs
            } else {
                // An exhausted reader sorts after any real timestamp.
                Long.MAX_VALUE
            }

        /**
         * Advances until no sample remains, which makes hasSample false.
         */
        fun discard() {
            while (extractor.advance()) {
                // SAFETY: only trailing samples beyond the common interval are discarded.
            }
        }

        fun writeTo(muxer: MediaMuxer) {
            buffer.clear()
            val size = extractor.readSampleData(buffer, 0)
            // A negative size means no sample, and the reader is left where it is.
            if (size < 0) return
            // The timestamp and flags are taken before advance(), so they belong to the sample
            // just read.
            val sample = MediaCodec.BufferInfo().apply {
                set(0, size, outputPresentationTimeUs, extractor.sampleFlags)
            }
            muxer.writeSampleData(outputTrackIndex, buffer, sample)
            extractor.advance()
        }
    }

    /**
     * Floor for the read buffer size: 1 MiB.
     */
    private const val DEFAULT_BUFFER_SIZE = 1024 * 1024
}
