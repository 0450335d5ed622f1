/*
 * Bridges Flutter host API calls to one lazily created offscreen render pipeline, and tracks which
 * preview textures have been started, their sizes and which one is active. Engine attach registers
 * the host API, telemetry and RTC bridge, then starts SDK initialization once any SDK teardown
 * still running, possibly from another plugin instance, has finished. Engine detach closes the
 * bridge, unregisters the host API, clears preview state and releases the pipeline, and the SDK
 * reset that follows finishes the teardown exactly once. Activity callbacks and a lifecycle
 * observer keep hostResumed current and forward pause, resume and display rotation to the
 * pipeline. Photo and recording results reach Flutter only while the binding that requested them
 * is still attached; otherwise their files are deleted.
 */
package com.evvemex.beauty

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.evvemex.beauty.texture.output.audio.ZegoCaptureAudioHandler
import com.evvemex.beauty.texture.pipeline.OffscreenRenderPipeline
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/** 人脸美颜插件，使用 Pigeon 与 Flutter 通信 */
@Suppress("TooGenericExceptionCaught")
class FaceBeautyPlugin :
    FlutterPlugin,
    FaceBeautyHostApi,
    ActivityAware {
    private val TAG = "FaceBeautyPlugin"

    /**
     * Set on engine attach; ensurePipelineEngine reads it, and takePhoto and startRecording
     * compare it by identity to detect a replaced engine.
     */
    private lateinit var binding: FlutterPlugin.FlutterPluginBinding

    /**
     * Created on demand by ensurePipelineEngine and set to null on detach. Calls using ?. do
     * nothing before creation, while startPreview, stopPreview and disposePreviewTexture use !!
     * and throw if no pipeline exists yet.
     */
    private var pipelineEngine: OffscreenRenderPipeline? = null
    private var flutterApi: FaceBeautyFlutterApi? = null
    /**
     * Owner id from the latest install; releaseZegoCaptureAudio acts only on a matching id, so an
     * older id cannot release a newer install.
     */
    private var zegoCaptureAudioOwner: Long? = null

    /**
     * The texture currently shown, or null when none is active.
     */
    private var activeTextureId: Long? = null
    /**
     * Started textures with the most recent last; startPreview removes before appending, so each
     * id appears at most once.
     */
    private val startedPreviewIds = ArrayDeque<Long>()
    /**
     * Cached sizes, reapplied whenever a preview is restarted from this plugin's state.
     */
    private val previewSizeById = HashMap<Long, Pair<Int, Int>>()

    private var activityBinding: ActivityPluginBinding? = null
    /**
     * Passed to each new pipeline so one created while the host is paused starts paused.
     */
    private var hostResumed: Boolean = false

    /**
     * Guards detach against running twice and lets late photo and recording callbacks see that the
     * engine is gone.
     */
    private var engineAttached: Boolean = false

    private var sdkInitializer: FaceBeautySdkInitializer? = null

    /**
     * The pipeline is passed as a supplier, so the bridge always sees the current pipelineEngine,
     * including null after detach.
     */
    private val rtcBridge = FaceBeautyRtcBridge(
        { pipelineEngine },
        captureLog = CaptureTelemetryLog::record
    )

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        engineAttached = true
        this.binding = binding
        // Telemetry is attached before the bridge opens, since the bridge logs through
        // CaptureTelemetryLog::record.
        CaptureTelemetryLog.attach(binding.applicationContext.filesDir)
        rtcBridge.open()
        FaceBeautyHostApi.setUp(binding.binaryMessenger, this)
        flutterApi = FaceBeautyFlutterApi(binding.binaryMessenger)
        val initializer =
            FaceBeautySdkInitializer(
                binding.applicationContext,
                TAG
            )
        sdkInitializer = initializer
        // If another instance is still tearing the SDK down, this initialization waits in the
        // companion queue.
        initializeAfterSdkTeardown {
            // Skips a queued initialization whose plugin has since detached or attached again with
            // a new initializer.
            if (sdkInitializer === initializer) {
                initializer.initSdk(authpack.A())
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        if (!engineAttached) return
        engineAttached = false
        flutterApi = null
        val engine = pipelineEngine
        // Call recording delivery is closed before anything else is torn down; flutterApi is
        // already null, so no callback can reach Flutter.
        engine?.closeCallRecordingDelivery()
        val initializer = sdkInitializer
        // completeRelease may be reached from engine.release and from the catch block; the flag
        // lets only the first call reset the SDK and decrement the teardown count.
        val releaseStarted = AtomicBoolean(false)
        val completeRelease = {
            if (releaseStarted.compareAndSet(false, true)) {
                if (initializer == null) {
                    finishSdkTeardown()
                } else {
                    try {
                        // finishSdkTeardown is passed as reset's completion; if reset itself
                        // throws it is called directly so queued initializations are not left
                        // waiting.
                        initializer.reset { finishSdkTeardown() }
                    } catch (error: Throwable) {
                        Log.e(TAG, "SDK reset during engine detach failed", error)
                        finishSdkTeardown()
                    }
                }
            }
        }
        // Marks whether beginSdkTeardown has counted this teardown, so the catch block finishes
        // only a teardown that was begun.
        var sdkTeardownStarted = false
        try {
            zegoCaptureAudioOwner?.let { owner ->
                releaseZegoCaptureAudio(owner)
            }
            rtcBridge.close()
            FaceBeautyHostApi.setUp(binding.binaryMessenger, null)
            // Counted before the pipeline is released so an attach elsewhere queues its SDK
            // initialization until this reset completes.
            beginSdkTeardown()
            sdkTeardownStarted = true
            pipelineEngine = null
            sdkInitializer = null
            clearPluginState()

            // Without a pipeline there is nothing to wait for; otherwise the pipeline invokes
            // completeRelease when its release is done.
            if (engine == null) {
                completeRelease()
            } else {
                engine.release(completeRelease)
            }
        } catch (e: Throwable) {
            // Exactly one completion is allowed even if pipeline cleanup throws.
            if (sdkTeardownStarted) completeRelease()
            Log.e(TAG, "engine detach cleanup failed", e)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        // The current state is read right after registering, so the pipeline is told to pause or
        // resume even if no further lifecycle event arrives.
        val lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
        lifecycle.addObserver(lifecycleObserver)
        hostResumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        updatePreviewRotation()
        if (hostResumed) {
            pipelineEngine?.onHostResume()
        } else {
            pipelineEngine?.onHostPause()
        }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // A configuration change pauses the pipeline and drops the observer;
        // onReattachedToActivityForConfigChanges registers it again.
        hostResumed = false
        pipelineEngine?.onHostPause()
        activityBinding?.let { FlutterLifecycleAdapter.getActivityLifecycle(it).removeObserver(lifecycleObserver) }
        activityBinding = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activityBinding = binding
        val lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
        lifecycle.addObserver(lifecycleObserver)
        hostResumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        updatePreviewRotation()
        if (hostResumed) {
            pipelineEngine?.onHostResume()
        } else {
            pipelineEngine?.onHostPause()
        }
    }

    override fun onDetachedFromActivity() {
        hostResumed = false
        pipelineEngine?.onHostPause()
        activityBinding?.let { FlutterLifecycleAdapter.getActivityLifecycle(it).removeObserver(lifecycleObserver) }
        activityBinding = null
    }

    /**
     * Built when the plugin is constructed, before any activity callback can register it.
     */
    private val lifecycleObserver =
        object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                hostResumed = true
                // The display may have rotated while paused, so rotation is refreshed before the
                // pipeline resumes.
                updatePreviewRotation()
                pipelineEngine?.onHostResume()
            }

            override fun onPause(owner: LifecycleOwner) {
                hostResumed = false
                pipelineEngine?.onHostPause()
            }
        }

    override fun releaseZegoCaptureAudio(ownerId: Long) {
        if (zegoCaptureAudioOwner != ownerId) return
        zegoCaptureAudioOwner = null
        ZegoCaptureAudioHandler.release(ownerId)
    }

    /**
     * Both flags must be set; a loaded SDK without the AI model reports false.
     */
    override fun isSdkReady(): Boolean = FaceBeautySdkState.INSTANCE.isSdkReady && FaceBeautySdkState.INSTANCE.isAiModelLoaded

    override fun getFaceDetectionCapability(): FaceBeautyFaceDetectionCapability {
        // Failure wins: with isFaceDetectionFailed set, the result is UNAVAILABLE even if the SDK
        // and model are ready.
        return when {
            FaceBeautySdkState.INSTANCE.isFaceDetectionFailed -> FaceBeautyFaceDetectionCapability.UNAVAILABLE
            FaceBeautySdkState.INSTANCE.isSdkReady && FaceBeautySdkState.INSTANCE.isAiModelLoaded -> {
                FaceBeautyFaceDetectionCapability.READY
            }
            else -> FaceBeautyFaceDetectionCapability.LOADING
        }
    }

    override fun createPreviewTexture(): Long = ensurePipelineEngine().createPreviewTexture()

    override fun configureZegoCaptureAudio(): Long {
        return ZegoCaptureAudioHandler.install().also { ownerId ->
            zegoCaptureAudioOwner = ownerId
        }
    }

    override fun setPreviewSize(
        textureId: Long,
        width: Long,
        height: Long
    ) {
        val previewWidth = width.toInt()
        val previewHeight = height.toInt()
        // Stored before forwarding, so a later restart of this texture can reapply the same size.
        previewSizeById[textureId] = previewWidth to previewHeight
        ensurePipelineEngine().setPreviewSize(textureId, previewWidth, previewHeight)
    }

    override fun reOpenCamera(reason: FaceBeautyCameraReopenReason) {
        // Without a pipeline there is no camera to reopen.
        val engine = pipelineEngine ?: return
        // When no preview is active but one was started, the most recent one is restarted with
        // resetState false and no reopen is done.
        if (activeTextureId == null) {
            val textureId = startedPreviewIds.lastOrNull()
            if (textureId != null) {
                activeTextureId = textureId
                previewSizeById[textureId]?.let { (width, height) ->
                    engine.setPreviewSize(textureId, width, height)
                }
                engine.startPreview(textureId, resetState = false)
                rtcBridge.attachIfNeeded()
                return
            }
        }
        engine.reopen(reason)
    }

    override fun setRenderPipelineEnabled(options: FaceBeautyRenderPipelineOptions) {
        // Enabling creates the pipeline if needed, but disabling never creates one just to stop
        // it.
        val engine = if (options.enabled) ensurePipelineEngine() else pipelineEngine
        if (options.enabled) {
            engine?.start(
                options.width.toInt(),
                options.height.toInt(),
                options.backgroundCaptureAllowed
            )
        } else {
            engine?.stop()
        }
        rtcBridge.attachIfNeeded()
    }

    override fun startPreview(textureId: Long) {
        val previousTextureId = activeTextureId
        // Switching textures detaches the old one for a switch rather than stopping it. Example:
        // active 5, start 7 gives stack [5, 7], 5 detached and 7 started with resetState false.
        if (previousTextureId != null && previousTextureId != textureId) {
            pipelineEngine?.detachPreviewForSwitch(previousTextureId)
        }
        startedPreviewIds.remove(textureId)
        startedPreviewIds.addLast(textureId)
        activeTextureId = textureId
        val engine = pipelineEngine!!
        previewSizeById[textureId]?.let { (width, height) ->
            engine.setPreviewSize(textureId, width, height)
        }
        // State is reset only when no preview was active before this call.
        engine.startPreview(textureId, resetState = previousTextureId == null)
        rtcBridge.attachIfNeeded()
    }

    override fun setRtcEnabled(
        enabled: Boolean,
        useAgora: Boolean,
        callback: (Result<Unit>) -> Unit
    ) {
        // Disabled maps to NONE whatever useAgora says.
        val boundSdk = when {
            !enabled -> FaceBeautyRtcBridge.BoundSdk.NONE
            useAgora -> FaceBeautyRtcBridge.BoundSdk.AGORA
            else -> FaceBeautyRtcBridge.BoundSdk.ZEGO
        }
        rtcBridge.setBoundSdk(boundSdk, callback)
    }

    override fun stopPreview(textureId: Long) {
        // Removed first so the remaining-previews check counts only other textures. Example: stack
        // [5, 7], active 7, stop 7 leaves [5], detaches 7 and resumes 5.
        startedPreviewIds.remove(textureId)
        // Stopping a texture that is not active only drops it from the stack.
        if (activeTextureId != textureId) return
        val engine = pipelineEngine!!
        stopActivePreviewForTransition(engine, textureId, startedPreviewIds.isNotEmpty())
        activeTextureId = null
        resumeLastPreview(engine)
    }

    override fun disposePreviewTexture(textureId: Long) {
        startedPreviewIds.remove(textureId)
        // Unlike stopPreview, the cached size is dropped too, and the pipeline disposes the
        // texture after any resume.
        previewSizeById.remove(textureId)
        if (activeTextureId == textureId) {
            val engine = pipelineEngine!!
            stopActivePreviewForTransition(engine, textureId, startedPreviewIds.isNotEmpty())
            activeTextureId = null
            resumeLastPreview(engine)
        }
        pipelineEngine?.disposePreviewTexture(textureId)
    }

    override fun switchCamera() {
        pipelineEngine?.switchCamera()
    }

    override fun takePhoto(
        photoId: Long,
        callback: (Result<String?>) -> Unit
    ) {
        val engine = pipelineEngine
        if (engine == null) {
            callback(Result.failure(IllegalStateException("Render pipeline is not available")))
            return
        }
        val requestBinding = binding
        // The binding captured here is compared on completion, so a detach and reattach in between
        // counts as a different engine.
        engine.takePhoto(photoId) { result ->
            // Results arriving after the engine was detached or replaced are dropped and their file deleted.
            if (engineAttached && binding === requestBinding) {
                callback(result)
            } else {
                result.getOrNull()?.let { path ->
                    if (!File(path).delete()) {
                        Log.w(TAG, "Failed to delete undelivered photo: $path")
                    }
                }
            }
        }
    }

    override fun startRecording(
        recordingId: Long,
        callback: (Result<String?>) -> Unit
    ) {
        val engine = pipelineEngine
        if (engine == null) {
            callback(Result.failure(IllegalStateException("Render pipeline is not available")))
            return
        }
        val requestBinding = binding
        // Same delivery rule as takePhoto: a late video is deleted instead of being reported.
        engine.startRecording(recordingId) { result ->
            if (engineAttached && binding === requestBinding) {
                callback(result)
            } else {
                result.getOrNull()?.let { path ->
                    if (!File(path).delete()) {
                        Log.w(TAG, "Failed to delete undelivered video: $path")
                    }
                }
            }
        }
    }

    override fun stopRecording(recordingId: Long) {
        pipelineEngine?.stopRecording(recordingId)
    }

    override fun startCallRecordingSession(request: FaceBeautyCallRecordingSessionRequest) {
        // All checks run before the pipeline is created, so a bad request throws
        // IllegalArgumentException without side effects. Example: a window with startOffsetUs 0
        // and endOffsetUs 0 is rejected.
        require(request.sessionId.isNotEmpty()) { "Call recording sessionId is required" }
        require(request.windows.isNotEmpty()) { "Call recording windows are required" }
        for (window in request.windows) {
            require(window.windowId.isNotEmpty()) { "Call recording windowId is required" }
            require(window.startOffsetUs >= 0 && window.endOffsetUs > window.startOffsetUs) {
                "Call recording window range is invalid: ${window.windowId}"
            }
            require(window.outputPath.isNotEmpty()) { "Call recording outputPath is required" }
        }
        ensurePipelineEngine().startCallRecordingSession(request)
    }

    override fun finishCallRecordingSession(
        sessionId: String,
        callback: (Result<Unit>) -> Unit
    ) {
        val engine = pipelineEngine
        // With no pipeline there is no session to finish, so success is reported at once.
        if (engine == null) {
            callback(Result.success(Unit))
        } else {
            engine.finishCallRecordingSession(sessionId, callback)
        }
    }

    override fun quiesceCallRecordingInputs(sessionId: String, callback: (Result<Unit>) -> Unit) {
        val engine = pipelineEngine
        // Same rule as finishCallRecordingSession: nothing to quiesce without a pipeline.
        if (engine == null) {
            callback(Result.success(Unit))
        } else {
            engine.quiesceCallRecordingInputs(sessionId, callback)
        }
    }

    override fun quiesceAllCallRecordingInputs(callback: (Result<Unit>) -> Unit) {
        val engine = pipelineEngine
        if (engine == null) {
            callback(Result.success(Unit))
        } else {
            engine.quiesceAllCallRecordingInputs(callback)
        }
    }

    override fun cancelPhoto(photoId: Long) {
        pipelineEngine?.cancelPhoto(photoId)
    }

    override fun captureEvidenceSample(
        sampleId: Long,
        sampleName: String,
        labels: List<String>,
        callback: (Result<FaceBeautyEvidenceSample>) -> Unit
    ) {
        val engine = pipelineEngine
        // Reported as a successful result carrying failureMessage and releasedRequest, not as a
        // failure.
        if (engine == null) {
            callback(Result.success(
                FaceBeautyEvidenceSample(
                    failureMessage = "Render pipeline is not available",
                    releasedRequest = true
                )
            ))
            return
        }
        // The sample id is narrowed with toInt; cancelEvidenceSample narrows the same way so both
        // ids match.
        engine.captureEvidenceSample(
            sampleId.toInt(),
            sampleName,
            labels,
            callback
        )
    }

    override fun cancelEvidenceSample(sampleId: Long) {
        pipelineEngine?.cancelEvidenceSample(sampleId.toInt())
    }

    /**
     * Zero when no pipeline exists.
     */
    override fun getRenderedFrameCount(): Long = pipelineEngine?.presentedPreviewFrameCount ?: 0L

    override fun closeCamera() {
        // The camera stays open while any preview is active or still started.
        if (activeTextureId != null || startedPreviewIds.isNotEmpty()) return
        pipelineEngine?.stop()
    }

    override fun applyFaceMask() {
        ensurePipelineEngine().applyFaceMask()
    }

    override fun prepareFaceMask(enabled: Boolean) {
        ensurePipelineEngine().prepareFaceMask(enabled)
    }

    override fun applyBeautyParams(params: FaceBeautyParams) {
        ensurePipelineEngine().applyBeautyParams(params)
    }

    override fun getCameraStatus(): FaceBeautyCameraStatus =
        pipelineEngine?.cameraStatus()
            ?: FaceBeautyCameraStatus(FaceBeautyCameraState.STOPPED, 0)

    /**
     * Returns the existing pipeline or builds one with the current hostResumed. Every callback
     * reads flutterApi when it fires, so events after detach are dropped.
     */
    private fun ensurePipelineEngine(): OffscreenRenderPipeline {
        return pipelineEngine ?: run {
            OffscreenRenderPipeline(
                context = binding.applicationContext,
                textureRegistry = binding.textureRegistry,
                hostResumed = hostResumed,
                onCameraStatusChanged = { status: FaceBeautyCameraStatus ->
                    flutterApi?.onCameraStatusChanged(status) {}
                },
                onCameraError = { message: String ->
                    flutterApi?.onCameraError(message) {}
                }
            ).apply {
                setCallRecordingWindowResultCallback { result, callback ->
                    val api = flutterApi
                    // Without a Flutter API the window result is answered as not delivered.
                    if (api == null) {
                        callback(false)
                    } else {
                        api.onCallRecordingWindowResult(result) { reply -> callback(reply.isSuccess) }
                    }
                }
                setFaceDetectedCallback { faceCount ->
                    flutterApi?.onFaceDetected(faceCount) {}
                }
                // Stored only after all callbacks are set, inside apply.
                pipelineEngine = this
            }
        }
    }

    private fun clearPluginState() {
        // Called on detach so a later attach starts with no active or started previews.
        activeTextureId = null
        startedPreviewIds.clear()
        previewSizeById.clear()
    }

    private fun resumeLastPreview(
        pipelineEngine: OffscreenRenderPipeline
    ) {
        // Resumes the most recently started texture, reapplies its cached size and starts it with
        // resetState true.
        val resumedTextureId = startedPreviewIds.lastOrNull() ?: return
        activeTextureId = resumedTextureId
        previewSizeById[resumedTextureId]?.let { (width, height) ->
            pipelineEngine.setPreviewSize(resumedTextureId, width, height)
        }
        pipelineEngine.startPreview(resumedTextureId, resetState = true)
        rtcBridge.attachIfNeeded()
    }

    // Detaches for a switch while other previews remain, otherwise stops the preview.
    private fun stopActivePreviewForTransition(
        pipelineEngine: OffscreenRenderPipeline,
        textureId: Long,
        hasRemainingPreviews: Boolean
    ) {
        // Other previews remain, so the texture is only detached and the camera is not stopped.
        if (hasRemainingPreviews) {
            pipelineEngine.detachPreviewForSwitch(textureId)
            return
        }
        pipelineEngine.stopPreview(textureId)
    }

    private fun updatePreviewRotation() {
        // Returns without change when there is no activity or display.
        val activity = activityBinding?.activity ?: return
        val rotation = activity.display?.rotation ?: return
        pipelineEngine?.setPreviewRotation(rotation)
    }

    /**
     * Shared by every plugin instance in the process, so teardown in one instance orders
     * initialization in another.
     */
    companion object {
        private val sdkLifecycleLock = Any()
        /**
         * Number of SDK teardowns begun and not yet finished.
         */
        private var sdkTeardownCount = 0
        private val pendingSdkInitializations = ArrayDeque<() -> Unit>()

        private fun beginSdkTeardown() {
            synchronized(sdkLifecycleLock) {
                sdkTeardownCount++
            }
        }

        private fun finishSdkTeardown() {
            val pending =
                synchronized(sdkLifecycleLock) {
                    // Clamped at zero so an extra finish cannot make the count negative.
                    sdkTeardownCount = (sdkTeardownCount - 1).coerceAtLeast(0)
                    if (sdkTeardownCount != 0) {
                        emptyList()
                    } else {
                        // The queue is drained under the lock, but the initializations run after
                        // it is released.
                        pendingSdkInitializations.toList().also { pendingSdkInitializations.clear() }
                    }
                }
            pending.forEach { it() }
        }

        // Runs the initialization now, or queues it until every pending SDK teardown has finished.
        private fun initializeAfterSdkTeardown(initialize: () -> Unit) {
            val runNow =
                synchronized(sdkLifecycleLock) {
                    if (sdkTeardownCount == 0) {
                        true
                    } else {
                        pendingSdkInitializations.addLast(initialize)
                        false
                    }
                }
            if (runNow) initialize()
        }
    }
}
