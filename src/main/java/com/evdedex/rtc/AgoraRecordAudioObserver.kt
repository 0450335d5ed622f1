/*
 * Forwards captured microphone audio for one chosen channel to a single listener, but only when
 * frames are 16 kHz mono with 2-byte samples. setChannel picks the channel and clears any
 * listener, so subscribe succeeds only after a channel is set and while no listener is registered.
 * subscribe returns an unsubscribe lambda on success and null otherwise. The engine calls
 * onRecordAudioFrame, which filters frames and invokes the listener. Every other frame callback
 * returns true and does nothing. listener and channel are guarded by the object's own monitor.
 */
package com.evdedex.rtc

import io.agora.rtc2.IAudioFrameObserver
import io.agora.rtc2.audio.AudioParams
import java.nio.ByteBuffer

class AgoraRecordAudioObserver : IAudioFrameObserver {
    companion object {
        private fun clearListenerIfSame(
            observer: AgoraRecordAudioObserver,
            listener: (ByteBuffer, Int, Long) -> Unit
        ) {
            synchronized(observer) {
                if (observer.listener === listener) {
                    observer.listener = null
                }
            }
        }
    }

    private var channel: String? = null
    private var listener: ((ByteBuffer, Int, Long) -> Unit)? = null

    @Synchronized
    fun subscribe(listener: (ByteBuffer, Int, Long) -> Unit): (() -> Unit)? {
        if (channel == null || this.listener != null) {
            return null
        }
        this.listener = listener
        return { clearListenerIfSame(this, listener) }
    }

    @Synchronized
    fun setChannel(channelId: String?) {
        // Changing the channel always drops the current listener, so a caller must subscribe again
        // for the new channel.
        listener = null
        channel = channelId
    }

    @Synchronized
    override fun onRecordAudioFrame(
        channelId: String?,
        type: Int,
        samplesPerChannel: Int,
        bytesPerSample: Int,
        channels: Int,
        samplesPerSec: Int,
        buffer: ByteBuffer?,
        renderTimeMs: Long,
        avsyncType: Int
    ) : Boolean {
        // The listener is invoked while the monitor is held, so a slow listener blocks setChannel
        // and subscribe on other threads until it returns.
        val l = listener ?: return true
        if (channel != channelId || buffer == null) {
            return true
        }
        // The length check keeps the reported byte count within the buffer. For example, a
        // 640-byte buffer with bytesPerSample 2 allows at most 320 samples, which the listener
        // then receives as 640 bytes.
        if (channels != 1 || samplesPerSec != 16_000 || bytesPerSample != 2 ||
            samplesPerChannel <= 0 || samplesPerChannel > buffer.capacity() / bytesPerSample
        ) {
            return true
        }
        l(buffer, samplesPerChannel * bytesPerSample, renderTimeMs)
        return true
    }

    override fun getObservedAudioFramePosition(): Int = 2

    /**
     * Requests 16 kHz mono frames, matching the filter in onRecordAudioFrame; 320 samples per call
     * at 16 000 Hz is 20 ms of audio.
     */
    override fun getRecordAudioParams(): AudioParams =
        AudioParams(16_000, 1, 0, 320)

    override fun onPlaybackAudioFrame(
        channelId: String?,
        type: Int,
        samplesPerChannel: Int,
        bytesPerSample: Int,
        channels: Int,
        samplesPerSec: Int,
        buffer: ByteBuffer?,
        renderTimeMs: Long,
        avsyncType: Int
    ) : Boolean = true
    override fun onMixedAudioFrame(
        channelId: String?,
        type: Int,
        samplesPerChannel: Int,
        bytesPerSample: Int,
        channels: Int,
        samplesPerSec: Int,
        buffer: ByteBuffer?,
        renderTimeMs: Long,
        avsyncType: Int
    ) : Boolean = true
    override fun onPlaybackAudioFrameBeforeMixing(
        channelId: String?,
        uid: Int,
        type: Int,
        samplesPerChannel: Int,
        bytesPerSample: Int,
        channels: Int,
        samplesPerSec: Int,
        buffer: ByteBuffer?,
        renderTimeMs: Long,
        avsyncType: Int,
        rtpTimestamp: Int,
        presentationMs: Long
    ) : Boolean = true

    override fun onEarMonitoringAudioFrame(
        type: Int,
        samplesPerChannel: Int,
        bytesPerSample: Int,
        channels: Int,
        samplesPerSec: Int,
        buffer: ByteBuffer?,
        renderTimeMs: Long,
        avsyncType: Int
    ) : Boolean = true

    override fun getMixedAudioParams(): AudioParams = getRecordAudioParams()
    override fun getEarMonitoringAudioParams(): AudioParams = getRecordAudioParams()
    override fun getPlaybackAudioParams(): AudioParams = getRecordAudioParams()
}
