/*
 * Wraps one Agora RtcEngine for a live broadcast whose video comes from a pushed texture track
 * rather than the camera. init builds the engine around the event router's handler and creates the
 * custom track. joinChannel and leaveChannel update the current, leaving and session ids, which
 * the router reads through lambdas when tagging callbacks. destroy releases everything and resets
 * those ids. The constructor lambdas replace the static RtcEngine calls, and mainThreadPoster is
 * shared by the emitter and the router.
 */
package com.evdedex.rtc

import android.content.Context
import android.opengl.EGLContext
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.video.VideoEncoderConfiguration
import java.util.UUID

class AgoraRtcController(
    private val pusher: AgoraExternalVideoPusher = AgoraExternalVideoPusher(),
    mainThreadPoster: (() -> Unit) -> Unit =
        { block -> Handler(Looper.getMainLooper()).post { block() } },
    val emitter: AgoraRtcEventEmitter = AgoraRtcEventEmitter(mainThreadPoster),
    private val engineFactory: (RtcEngineConfig) -> RtcEngine =
        { config -> RtcEngine.create(config) },
    private val customVideoTrackFactory: (RtcEngine) -> Int =
        { engine -> engine.createCustomVideoTrack() },
    private val engineDestroyer: () -> Unit = { RtcEngine.destroy() }
) {
    data class VideoProfile(
        val width: Int,
        val height: Int,
        val fps: Int,
        val bitrateKbps: Int
    )

    var engine: RtcEngine? = null
        private set
    var customVideoTrackId: Int? = null
        private set
    @Volatile
    var recordAudioObserver: AgoraRecordAudioObserver? = null
        private set
    private var currentChannelId: String? = null
    private var leavingChannelId: String? = null
    private var currentSessionId: String? = null

    // The router gets lambdas rather than values, so each callback reads the channel and session
    // state as it is at callback time, not at construction.
    private val eventRouter: AgoraEventRouter = AgoraEventRouter(
        { currentChannelId },
        ::consumeLeaveChannelId,
        { currentSessionId },
        mainThreadPoster
    )

    // Runs before any engine exists, so the router already has an emitter when init hands its
    // handler to the engine.
    init {
        emitter.newGeneration()
        eventRouter.attachEmitter(emitter)
    }

    // Returns the channel being left (falling back to the current one) and clears the matching state.
    private fun consumeLeaveChannelId(): String? {
        val leaving = leavingChannelId ?: currentChannelId
        // Example: leaveChannel on "a" sets leavingChannelId to "a", then a join to "b" sets
        // currentChannelId to "b"; this call returns "a", keeps "b" as current and clears only
        // leavingChannelId.
        if (currentChannelId == leaving) {
            currentChannelId = null
        }
        if (leavingChannelId == leaving) {
            leavingChannelId = null
        }
        return leaving
    }

    fun init(context: Context, appId: String, logFilePath: String): Boolean {
        // Repeat calls return true without reconfiguring, even with a different appId or log path;
        // exceptions from engineFactory propagate.
        if (engine != null) return true

        val config = RtcEngineConfig().apply {
            mContext = context.applicationContext
            mAppId = appId
            mEventHandler = eventRouter.handler
            mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
            mLogConfig = RtcEngineConfig.LogConfig().apply {
                filePath = logFilePath
            }
        }
        // The engine is stored only after fallback, default encoder settings and video are set up,
        // so other methods never see a half-configured engine.
        val newEngine = engineFactory(config)
        newEngine.setRemoteSubscribeFallbackOption(
            Constants.StreamFallbackOptions.STREAM_FALLBACK_OPTION_AUDIO_ONLY
        )
        newEngine.setVideoEncoderConfiguration(encoderConfiguration(null))
        newEngine.enableVideo()
        engine = newEngine
        // A negative track id from the factory is stored as null, and joinChannel retries the
        // creation.
        customVideoTrackId = createValidCustomVideoTrack(newEngine)
        return true
    }

    fun joinChannel(
        token: String,
        channelId: String,
        optionalUid: Int,
        profile: VideoProfile? = null
    ): Int {
        val currentEngine = engine ?: return -1
        currentEngine.setVideoEncoderConfiguration(encoderConfiguration(profile))
        // Reuses the stored track or creates and stores a new one; if creation fails again the
        // join is refused with -1.
        val trackId = customVideoTrackId
            ?: createValidCustomVideoTrack(currentEngine)?.also { customVideoTrackId = it }
            ?: return -1

        val options = ChannelMediaOptions().apply {
            clientRoleType = Constants.CLIENT_ROLE_BROADCASTER
            autoSubscribeAudio = true
            autoSubscribeVideo = true
            publishMicrophoneTrack = true
            publishCameraTrack = false
            publishCustomVideoTrack = true
            customVideoTrackId = trackId
        }

        val previousChannelId = currentChannelId
        val previousSessionId = currentSessionId
        // The audio observer is registered only when no channel is active; if registration fails
        // the field stays null and the next join retries.
        if (recordAudioObserver == null && previousChannelId == null) {
            val observer = AgoraRecordAudioObserver()
            if (setAudioObserver(currentEngine, observer)) {
                recordAudioObserver = observer
            }
        }
        // The ids are set before the engine call so callbacks fired during the join see the new
        // channel and a fresh session; on failure the previous ids are restored.
        currentChannelId = channelId
        currentSessionId = UUID.randomUUID().toString()
        val result = currentEngine.joinChannel(token, channelId, optionalUid, options)
        if (result != Constants.ERR_OK) {
            currentChannelId = previousChannelId
            currentSessionId = previousSessionId
            return result
        }
        recordAudioObserver?.setChannel(channelId)
        return result
    }

    fun leaveChannel(): Int {
        // Recorded even when there is no engine or the leave fails; the router's leave callback
        // consumes it through consumeLeaveChannelId.
        leavingChannelId = currentChannelId
        val result = engine?.leaveChannel() ?: -1
        if (result == Constants.ERR_OK) {
            recordAudioObserver?.setChannel(null)
        }
        return result
    }

    fun destroy() {
        val currentEngine = engine ?: return
        // Detaching the router and clearing sinks first means callbacks caused by the leave below
        // reach no sink.
        eventRouter.detachEmitter()
        emitter.clearSinks()
        pusher.dispose()
        currentEngine.leaveChannel()
        recordAudioObserver?.let { observer ->
            observer.setChannel(null)
            // The field is cleared before unregistering, so readers of the volatile field stop
            // using the observer even if unregistering fails.
            recordAudioObserver = null
            setAudioObserver(currentEngine, null)
        }
        currentEngine.stopPreview()
        customVideoTrackId?.let { trackId ->
            if (trackId >= 0) {
                currentEngine.destroyCustomVideoTrack(trackId)
            }
        }
        // All state is reset before engineDestroyer runs, so a later init builds a new engine
        // instead of returning early.
        engine = null
        customVideoTrackId = null
        currentChannelId = null
        leavingChannelId = null
        currentSessionId = null
        engineDestroyer()
    }

    fun pushTextureFrame(
        textureId: Int,
        width: Int,
        height: Int,
        fps: Int,
        openGlContext: EGLContext?,
        shouldRotate: Boolean
    ): Int? {
        return pusher.pushTexture(
            engine,
            customVideoTrackId,
            textureId,
            width,
            height,
            fps,
            openGlContext,
            shouldRotate
        )
    }

    fun switchCamera(): Int =
        engine?.switchCamera() ?: -1

    // The engine records the microphone.
    fun startLocalAudioRecording(path: String): Int =
        engine?.startAudioRecording(path, Constants.AUDIO_RECORDING_QUALITY_MEDIUM) ?: -1

    fun stopLocalAudioRecording(): Int =
        engine?.stopAudioRecording() ?: -1

    fun setAudioVolumeIndicationEnabled(enabled: Boolean) {
        // 200 ms reporting interval when enabled; 0 turns indication off. Without an engine the
        // call does nothing.
        val interval = if (enabled) 200 else 0
        engine?.enableAudioVolumeIndication(interval, 3, true)
    }

    private fun supportedFrameRate(fps: Int): VideoEncoderConfiguration.FRAME_RATE {
        val supported = mapOf(
            1 to VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1,
            7 to VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7,
            10 to VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10,
            15 to VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
            24 to VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
            30 to VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
            60 to VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_60
        )
        // Picks the largest supported rate not above fps, else the smallest. Examples: 20 gives
        // 15, 100 gives 60, 0 and negatives give 1.
        return supported.entries
            .filter { it.key <= fps }
            .maxByOrNull { it.key }
            ?.value
            ?: supported.entries.minBy { it.key }.value
    }

    fun clearEventSinks() {
        emitter.clearSinks()
    }

    private fun createValidCustomVideoTrack(engine: RtcEngine?): Int? {
        val trackId = engine?.let(customVideoTrackFactory) ?: return null
        // Negative ids are turned into null so callers treat them the same as a missing engine.
        return trackId.takeIf { it >= 0 }
    }

    private fun encoderConfiguration(profile: VideoProfile?): VideoEncoderConfiguration {
        // A null profile gives 640x360 at 15 fps with bitrate 0; both paths lock the orientation
        // to fixed portrait.
        return profile?.let {
            VideoEncoderConfiguration(
                VideoEncoderConfiguration.VideoDimensions(it.width, it.height),
                supportedFrameRate(it.fps),
                it.bitrateKbps,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        } ?: VideoEncoderConfiguration(
            VideoEncoderConfiguration.VideoDimensions(DEFAULT_VIDEO_WIDTH, DEFAULT_VIDEO_HEIGHT),
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
            0,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        )
    }

    private fun setAudioObserver(
        engine: RtcEngine,
        observer: AgoraRecordAudioObserver?
    ): Boolean {
        // Both a non-OK result and a RuntimeException are logged and reported as false, so callers
        // leave recordAudioObserver unchanged.
        return try {
            val result = engine.registerAudioFrameObserver(observer)
            if (result != Constants.ERR_OK) {
                Log.w("RTC-AGORA", "registerAudioFrameObserver returned $result")
            }
            result == Constants.ERR_OK
        } catch (e: RuntimeException) {
            Log.w("RTC-AGORA", "registerAudioFrameObserver failed", e)
            false
        }
    }

    private companion object {
        const val DEFAULT_VIDEO_WIDTH = 640
        const val DEFAULT_VIDEO_HEIGHT = 360
    }
}
