/*
 * One PCM block: bytes valid up to length, their format, and the timestamp of the first sample.
 */
package com.evvemex.beauty.texture.output.audio

data class RecorderPcmFrame(
    val data: ByteArray,
    val length: Int,
    val sampleRate: Int,
    val channelCount: Int,
    val presentationTimeUs: Long
)
