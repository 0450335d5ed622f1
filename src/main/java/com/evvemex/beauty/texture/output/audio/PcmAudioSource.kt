/*
 * Contract for a PCM producer that reports format, frames and failure through callbacks between
 * start and stop.
 */
package com.evvemex.beauty.texture.output.audio

interface PcmAudioSource {
    fun start(
        startNanos: Long,
        onFormat: (RecorderAudioFormat) -> Unit,
        onFrame: (RecorderPcmFrame) -> Unit,
        onFailure: () -> Unit
    )

    fun stop(onStopped: (() -> Unit)? = null)
}
