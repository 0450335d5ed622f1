package com.evvemex.beauty.texture.output.audio

import android.media.MediaCodec
import java.io.IOException
import java.util.concurrent.CompletableFuture

/**
 * Creates and configures an encoder, retrying once after a resource failure if releaseFuture
 * yields true.
 */
fun startRecordingCodec(
    mimeType: String,
    releaseFuture: CompletableFuture<Boolean>?,
    configure: MediaCodec.() -> Unit
): MediaCodec {
    fun allocate(): MediaCodec {
        val codec = MediaCodec.createEncoderByType(mimeType)
        try {
            configure(codec)
            return codec
        } catch (error: Exception) {
            // Releases the codec so a failed configure does not keep it.
            codec.release()
            throw error
        }
    }
    return try {
        allocate()
    } catch (error: Exception) {
        // Only resource shortage, transient codec errors and IOExceptions may be retried.
        val audioCodecError = when (error) {
            is MediaCodec.CodecException -> error.errorCode == MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE ||
                error.isTransient
            is IOException -> true
            else -> false
        }
        if (!audioCodecError) throw error
        // Retry once, only when the future reports that resources were freed.
        if (releaseFuture?.get() != true) throw error
        allocate()
    }
}
