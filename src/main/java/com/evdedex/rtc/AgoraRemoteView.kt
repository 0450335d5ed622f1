/*
 * Flutter platform view that shows one remote user's video in a TextureView. Construction tries at
 * once to bind the view to the engine. If no engine is available or setupRemoteVideo returns
 * nonzero, it retries every 120 ms, through the injected postDelayed or the main handler. dispose
 * stops further binding and unbinds the uid.
 */
package com.evdedex.rtc

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import android.view.View
import io.agora.rtc2.Constants
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.video.VideoCanvas
import io.flutter.plugin.platform.PlatformView

class AgoraRemoteView @JvmOverloads constructor(
    context: Context,
    private val uid: Int,
    private val engineProvider: () -> RtcEngine? = AgoraEngineHolder::getEngine,
    private val postDelayed: ((() -> Unit, Long) -> Unit)? = null
) : PlatformView {
    companion object {
        private const val MAX_BIND_ATTEMPTS = 8
        private const val BIND_RETRY_DELAY_MS = 120L

        private fun rebindRemoteVideo(view: AgoraRemoteView) {
            view.bindRemoteVideo()
        }

        private fun runRetry(action: () -> Unit) {
            action()
        }
    }

    private val textureView = TextureView(context)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Counts scheduled retries and is never reset, so a view makes at most 9 binding attempts: 1
     * initial and 8 retries.
     */
    private var attempts = 0
    private var disposed = false

    init {
        bindRemoteVideo()
    }

    override fun getView(): View = textureView

    override fun dispose() {
        disposed = true
        mainHandler.removeCallbacksAndMessages(null)
        // Passing a canvas with a null view for the same uid detaches the TextureView from that
        // user's stream.
        engineProvider()?.setupRemoteVideo(VideoCanvas(null, 1, uid))
    }

    private fun bindRemoteVideo() {
        if (disposed) {
            return
        }
        val engine = engineProvider()
        if (engine == null) {
            scheduleRetry()
            return
        }
        // Unmuting and requesting the high stream are repeated on every attempt, before the canvas
        // is set.
        engine.muteRemoteVideoStream(uid, false)
        engine.setRemoteVideoStreamType(
            uid,
            Constants.VideoStreamType.VIDEO_STREAM_HIGH
        )
        val result = engine.setupRemoteVideo(
            VideoCanvas(textureView, 1, uid)
        )
        if (result != 0) {
            scheduleRetry()
        }
    }

    private fun scheduleRetry() {
        if (disposed || attempts >= MAX_BIND_ATTEMPTS) {
            return
        }
        attempts += 1
        val retry: () -> Unit = { rebindRemoteVideo(this) }
        // When postDelayed is injected, the main handler is not used, so
        // removeCallbacksAndMessages in dispose cannot cancel those retries. The disposed check in
        // bindRemoteVideo then makes them return without doing anything.
        postDelayed?.invoke(retry, BIND_RETRY_DELAY_MS)
            ?: mainHandler.postDelayed({ runRetry(retry) }, BIND_RETRY_DELAY_MS)
    }
}
