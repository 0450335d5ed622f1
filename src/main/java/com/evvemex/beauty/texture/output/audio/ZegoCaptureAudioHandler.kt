package com.evvemex.beauty.texture.output.audio

import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoCustomAudioProcessHandler
import im.zego.zegoexpress.constants.ZegoAudioChannel
import im.zego.zegoexpress.constants.ZegoAudioSampleRate
import im.zego.zegoexpress.entity.ZegoAudioFrameParam
import im.zego.zegoexpress.entity.ZegoCustomAudioProcessConfig
import java.nio.ByteBuffer

/**
 * Zego custom audio-process handler that forwards captured 16 kHz mono PCM to at most one
 * listener. Only one handler is current at a time; it is identified by its owner token.
 */
internal class ZegoCaptureAudioHandler private constructor(
    private val engine: ZegoExpressEngine,
    private val owner: Long,
) : IZegoCustomAudioProcessHandler() {

    private var listener: ((ByteBuffer, Int, Double) -> Unit)? = null

    /** Returns the detach action, or null when a listener is already attached. */
    @Synchronized
    private fun attach(listener: (ByteBuffer, Int, Double) -> Unit): (() -> Unit)? {
        if (this.listener != null) return null
        this.listener = listener
        return {
            synchronized(this) {
                // The identity check keeps a stale detach action from clearing a listener attached
                // later.
                if (this.listener === listener) this.listener = null
            }
        }
    }

    @Synchronized
    private fun clear() {
        listener = null
    }

    @Synchronized
    override fun onProcessCapturedAudioData(
        data: ByteBuffer?,
        dataLength: Int,
        param: ZegoAudioFrameParam?,
        timestampMs: Double,
    ) {
        val listener = listener ?: return
        val payload = data ?: return
        // Lengths beyond what the buffer still holds are dropped rather than read partially.
        if (dataLength < 1 || dataLength > payload.remaining()) return
        // Only 16 kHz mono frames are forwarded.
        if (param == null ||
            param.sampleRate != ZegoAudioSampleRate.ZEGO_AUDIO_SAMPLE_RATE_16K ||
            param.channel != ZegoAudioChannel.MONO
        ) return
        listener(payload, dataLength, timestampMs)
    }

    companion object {
        private var current: ZegoCaptureAudioHandler? = null
        private var nextOwner = 0L

        /**
         * Installs a fresh handler on the current engine, replacing any previous one, and
         * returns its owner token. If the engine rejects it, the install is rolled back and the
         * error is rethrown.
         */
        @Synchronized
        fun install(): Long {
            val engine = checkNotNull(ZegoExpressEngine.getEngine())
            // The old handler is cleared first, so its listener stops receiving even if this
            // install then fails.
            current?.clear()
            current = null
            // Each install gets a new token, so release with an older token leaves this handler in
            // place.
            val handler = ZegoCaptureAudioHandler(engine, ++nextOwner)
            val channel = ZegoCustomAudioProcessConfig().apply {
                sampleRate = ZegoAudioSampleRate.ZEGO_AUDIO_SAMPLE_RATE_16K
                this.channel = ZegoAudioChannel.MONO
            }
            try {
                engine.setCustomAudioProcessHandler(handler)
                engine.enableCustomAudioCaptureProcessing(true, channel)
            } catch (e: Throwable) {
                // Each rollback step runs even if the other throws. Their errors are attached to
                // the original as suppressed.
                runCatching {
                    engine.enableCustomAudioCaptureProcessing(false, channel)
                }.exceptionOrNull()?.let { e.addSuppressed(it) }
                runCatching {
                    engine.setCustomAudioProcessHandler(null)
                }.exceptionOrNull()?.let { e.addSuppressed(it) }
                throw e
            }
            // Published only after the engine accepted it, so subscribe never finds a handler
            // whose install failed.
            current = handler
            return handler.owner
        }

        /** Detaches the handler installed under [token]; other tokens are ignored. */
        @Synchronized
        fun release(token: Long) {
            val handler = current?.takeIf { it.owner == token } ?: return
            handler.clear()
            current = null
        }

        /**
         * Attaches [listener] to the current handler. Returns the detach action, or null when no
         * handler is installed, the handler belongs to another engine, or a listener is already
         * attached.
         */
        @Synchronized
        fun subscribe(listener: (ByteBuffer, Int, Double) -> Unit): (() -> Unit)? {
            val handler = current ?: return null
            // The handler keeps the engine it was installed on. Once that engine is replaced,
            // subscribe returns null until install runs again.
            if (handler.engine !== ZegoExpressEngine.getEngine()) return null
            return handler.attach(listener)
        }

    }
}
