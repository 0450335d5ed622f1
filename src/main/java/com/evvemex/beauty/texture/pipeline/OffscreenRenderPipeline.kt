/*
 * Runs camera frames through a beauty renderer into a Flutter texture, or into no preview at all
 * for headless capture, and feeds the output to video and recording consumers. Nearly all state is
 * changed on the main thread through runOnMain. CameraManager drives the camera, a lazily built
 * RendererPort draws each frame, FaceBeautyTextureBridge owns the Flutter textures, and
 * RecordingCoordinator handles photos, videos and call recording. A preview and a headless capture
 * each keep the camera and renderer alive. When neither is active, stopPipelineIfIdle schedules a
 * camera stop after 5 s and an asynchronous renderer release after 15 s. A release that finishes
 * while a session is still active rebuilds the renderer, and each build increases the epoch
 * reported to lifecycle listeners.
 */
package com.evvemex.beauty.texture.pipeline

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.evvemex.beauty.FaceBeautyCallRecordingSessionRequest
import com.evvemex.beauty.FaceBeautyCallRecordingWindowResult
import com.evvemex.beauty.FaceBeautyCameraReopenReason
import com.evvemex.beauty.FaceBeautyCameraStatus
import com.evvemex.beauty.FaceBeautyEvidenceSample
import com.evvemex.beauty.FaceBeautyFrameSource
import com.evvemex.beauty.FaceBeautyParams
import com.evvemex.beauty.FaceBeautySdkState
import com.evvemex.beauty.texture.SurfaceTrace
import com.evvemex.beauty.texture.bridge.FaceBeautyTextureBridge
import com.evvemex.beauty.texture.camera.CameraLifecycleOwner
import com.evvemex.beauty.texture.camera.CameraManager
import com.evvemex.beauty.texture.model.RenderFrameMetadata
import com.evvemex.beauty.texture.output.RecordingCoordinator
import com.evvemex.beauty.texture.render.OffscreenRenderer
import com.evvemex.beauty.texture.render.RendererPort
import com.faceunity.core.entity.FURenderOutputData
import androidx.core.content.ContextCompat
import io.flutter.view.TextureRegistry
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * 基于 Flutter Texture 的离屏渲染管线。
 *
 * 职责：
 * 1. 通过 [CameraManager] 管理相机流，并把相机输入交给 [RendererPort]（默认 [OffscreenRenderer]）渲染；
 * 2. 把渲染结果输出到 Flutter SurfaceTexture，同时支持无预览的 headless 采集；
 * 3. 通过 [RecordingCoordinator] 处理拍照、录像与通话录制；
 * 4. 管理 renderer / 相机的生命周期与空闲释放。
 */
internal class OffscreenRenderPipeline(
    context: Context,
    textureRegistry: TextureRegistry,
    hostResumed: Boolean,
    private val onCameraStatusChanged: ((FaceBeautyCameraStatus) -> Unit)? = null,
    private val onCameraError: ((String) -> Unit)? = null,
    private val rendererFactory: (() -> RendererPort?)? = null,
) : FaceBeautyFrameSource {

    /**
     * Only the application context is kept. It also supplies the main executor and the cache
     * directory used for evidence samples.
     */
    private val appContext = context.applicationContext
    /**
     * The watchdog, both idle timers, attach retries and all error and face reports are posted to
     * this handler, so they run on the main thread in post order.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val mainExecutor: Executor = ContextCompat.getMainExecutor(appContext)

    /**
     * Shared with CameraManager. It is not written anywhere in this class.
     */
    private val isStarted = AtomicBoolean(false)
    /**
     * True from the start of release() until its final callback. While it is set, start, attach
     * retries, the idle jobs and the renderer rebuild after a release all do nothing. It is also
     * shared with CameraManager.
     */
    private val isReleasing = AtomicBoolean(false)
    /**
     * Counts every frame the renderer reports as presented, across all renderer instances. Nothing
     * here resets it.
     */
    private val presentedPreviewFrames = AtomicLong(0L)
    private val textureBridge = FaceBeautyTextureBridge(textureRegistry)
    /**
     * Destroyed only at the very end of release(), after the renderer has finished releasing.
     */
    private val cameraLifecycleOwner = CameraLifecycleOwner()
    // Window results go to the plugin's callback; without one a result counts as undelivered.
    private val recording: RecordingCoordinator = RecordingCoordinator(
        appContext,
        mainHandler,
        { task -> renderer?.postToRender(task) ?: false },
        { result, delivered ->
            callRecordingWindowResultCallback?.invoke(result, delivered) ?: delivered(false)
        },
    )

    /**
     * 相机流控制器：renderer 提供相机输入 surface，帧 generation 变化时由这里重新装载 watchdog。
     */
    private val cameraManager = CameraManager(
        appContext,
        mainHandler,
        mainExecutor,
        cameraLifecycleOwner,
        isStarted,
        isReleasing,
        { size, generation -> renderer?.prepareCameraInputSurface(size, generation) },
        { transform, generation -> renderer?.setCameraTextureTransform(transform, generation) },
        { facing ->
            cameraFacing = facing
            // The facing is stored before it is forwarded. A renderer that is null now, or rebuilt
            // later in restoreHeadlessIfNeeded or resumeRendererAfterReleaseIfNeeded, still gets
            // the facing the camera last reported.
            renderer?.setCameraFacing(facing)
        },
        { generation -> armFrameWatchdog(generation) },
        ::reportCameraError,
        ::onCameraStatus,
    )
    /**
     * Null before the first ensureRenderer call. It is also null from the moment
     * releaseRendererAsync detaches the old renderer until a new one is built. Every use goes
     * through ?., so calls made while it is null are silently skipped.
     */
    private var renderer: RendererPort? = null
    /**
     * Increased by one on each successful ensureRenderer call: 1 after the first build, 2 after an
     * idle release and rebuild. It is volatile so rendererEpoch() callers on other threads see the
     * latest value.
     */
    @Volatile private var rendererEpochValue: Long = 0
    /**
     * Called with the new epoch right after a renderer is installed. The releasing callback is
     * fired by the renderer itself with the epoch current at that moment.
     */
    @Volatile private var onRendererReadyCallback: ((Long) -> Unit)? = null
    @Volatile private var onRendererReleasingCallback: ((Long) -> Unit)? = null

    /**
     * Receives every render output before RecordingCoordinator does; see forwardRenderOutput.
     */
    private var videoFrameCallback: ((FURenderOutputData) -> Unit)? = null
    private var faceDetectedCallback: ((Long) -> Unit)? = null
    private var callRecordingWindowResultCallback:
        ((FaceBeautyCallRecordingWindowResult, (Boolean) -> Unit) -> Unit)? = null
    /**
     * Set by start and cleared by stop and release. It only enables the camera together with
     * hostResumed or backgroundCaptureAllowed, as combined in captureEffective.
     */
    private var captureRequested = false
    /**
     * Holds the last params even when no renderer exists, so ensureRenderer can replay them onto
     * every new renderer.
     */
    private var pendingBeautyParams: FaceBeautyParams? = null
    private var backgroundCaptureAllowed = false
    /**
     * Seeded from the constructor. onHostPause sets it to false and onHostResume sets it to true.
     */
    private var hostResumed = hostResumed

    /**
     * This id can stay set while previewActive is false, because startPreview records it even when
     * the attach fails so that the retries can match it. The idle jobs treat any non-null id as a
     * session in use.
     */
    private var activeTextureId: Long? = null  // Preview texture id when active
    /**
     * 当前预览 SurfaceTexture 是否已成功 attach 到 renderer。
     */
    private var previewActive = false
    /**
     * True between a successful start and the next stop or release.
     */
    private var headlessActive = false
    /**
     * Always at least 1 after any update. The 720x1280 default is used only until a start call or
     * a texture size replaces it.
     */
    private var outputWidth = 720
    private var outputHeight = 1280
    /**
     * startPreview with resetState writes 0 here, together with resetFacingToFront. Otherwise the
     * value comes from the CameraManager facing callback.
     */
    private var cameraFacing = 0
    /**
     * Cached so setPreviewRotation forwards only real changes to CameraManager.
     */
    private var previewRotation = 0

    /**
     * 帧 watchdog：按相机 generation 检测首帧超时与帧停顿，超时后调用 [CameraManager.recoverStall]。
     *
     * [watchedGeneration] 为负数表示尚未收到首帧；[lastFrameAt] 为负数时记录的是 watchdog 装载时间，
     * 为正数时记录的是最近一帧的到达时间。
     */
    private var watchedGeneration: Long = -1
    /**
     * Zero means the watchdog has been cancelled. When a frame arrives, the negative arm time is
     * overwritten with a positive timestamp. The watchdog uses abs() in both cases to get the
     * reference time.
     */
    private val lastFrameAt = AtomicLong(0L)
    // Camera interruption id the latest frame was observed under, for CameraManager.onFrame.
    private val lastFrameInterruption = AtomicLong(0L)
    private val firstFrameTimeoutMs = 5_000L          // 开启采集后等待首帧的超时
    private val interFrameTimeoutMs = 3_000L          // 已有帧后，超过该时长无新帧视为卡顿
    /**
     * Runs only on the main thread and reschedules itself until the watched generation goes stale
     * or no capture is active. For example, if the watchdog is armed at t=10000 and no frame
     * arrives, the tick at 15000 gives silent=5000 ≥ 5000, which is a first-frame timeout. If a
     * frame arrived at 14000, that tick gives silent=1000, and the next tick comes 2000 ms later.
     */
    private val frameWatchdog: Runnable = object : Runnable {
        override fun run() {
            // This value is negative until the first frame of the armed generation has been seen.
            val gen = watchedGeneration
            val absGen = kotlin.math.abs(gen)
            // A stale generation or an idle pipeline ends the loop without reposting.
            if (!cameraManager.isGenerationCurrent(absGen) ||
                (!previewActive && !headlessActive)
            ) return  // no active capture; stop
            val now = SystemClock.elapsedRealtime()
            val recorded = lastFrameAt.get()
            val hasAnyFrame = recorded > 0L
            // The switch to a positive generation happens only on a watchdog tick. The first tick
            // comes firstFrameTimeoutMs after arming, so cameraManager.onFrame is reported on that
            // tick rather than at the moment the frame arrives, and only once per arming.
            if (hasAnyFrame && gen < 0L) {
                // 收到首帧：切换为正 generation，并通知 cameraManager
                watchedGeneration = absGen
                cameraManager.onFrame(absGen, lastFrameInterruption.get())
            }
            val threshold = if (hasAnyFrame) interFrameTimeoutMs else firstFrameTimeoutMs
            // recorded keeps its sign here, so abs() gives either the arm time or the last frame
            // time.
            val silentMs = now - kotlin.math.abs(recorded)
            if (silentMs >= threshold) {
                val phase = if (hasAnyFrame) "stall" else "first-frame timeout"
                Log.e(
                    TAG,
                    "frame $phase generation=$absGen silentMs=$silentMs"
                )
                // lastFrameAt is not reset here. If the generation is still current and frames
                // stay absent, recovery is requested again after every full threshold.
                cameraManager.recoverStall(absGen)
            }
            // When there is no stall, the next tick is timed for when the threshold would be
            // reached. After a recovery, it waits one full threshold.
            mainHandler.postDelayed(
                this,
                if (silentMs < threshold) threshold - silentMs else threshold,
            )
        }
    }

    // ── 生命周期 ──────────────────────────────────────────────────────────────

    private fun captureEffective(): Boolean =
        captureRequested && (hostResumed || backgroundCaptureAllowed)

    /**
     * resumed is true when the host is resumed, or when capture was requested with background
     * capture allowed. For example, a paused host with start(…, true) keeps the camera unpaused,
     * while a paused host with start(…, false) pauses it. The camera is started only if a preview
     * or headless session exists.
     */
    private fun applyCaptureGate() {
        val resumed = hostResumed || captureEffective()
        cameraManager.setHostPaused(!resumed)
        if (resumed && (previewActive || headlessActive)) {
            cameraManager.start()
        }
    }

    /**
     * Called through the CameraManager generation callback and from onHostResume. Any earlier tick
     * is removed first, so only one watchdog loop runs.
     */
    private fun armFrameWatchdog(generation: Long) {
        mainHandler.removeCallbacks(frameWatchdog)
        // The negated generation marks that no frame has been seen for it yet.
        watchedGeneration = -generation
        // coerceAtLeast(1) keeps the stored marker strictly negative, so it cannot be mistaken for
        // "no watchdog" (0) or "frame seen" (>0).
        val now = SystemClock.elapsedRealtime().coerceAtLeast(1L)
        lastFrameAt.set(-now)
        mainHandler.postDelayed(frameWatchdog, firstFrameTimeoutMs)
    }

    /**
     * Resets both markers to 0. The watchdog then stays off until armFrameWatchdog runs again.
     */
    private fun cancelFrameWatchdog() {
        mainHandler.removeCallbacks(frameWatchdog)
        watchedGeneration = 0L
        lastFrameAt.set(0L)
    }

    /** 每个相机帧到达：仅更新 watchdog 视角的最后活跃时间。 */
    private fun onCameraFrame(generation: Long, interruptionId: Long) {
        // Frames from replaced generations are dropped. Only the two atomics are written here; the
        // watchdog reads them on the main thread.
        if (!cameraManager.isGenerationCurrent(generation)) return
        lastFrameInterruption.set(interruptionId)
        lastFrameAt.set(SystemClock.elapsedRealtime())
    }

    /**
     * 回到前台后按当前活跃的预览 texture 重建 renderer 并重新 attach。
     */
    private fun restorePreviewIfNeeded() {
        // Does nothing without an active texture. A bridge size of 0 keeps the previous output
        // size, so a texture that reports (0, 0) keeps 720x1280 on a first run.
        val textureId = activeTextureId ?: return
        val (width, height) = textureBridge.getSize(textureId)
        outputWidth = if (width > 0) width else outputWidth
        outputHeight = if (height > 0) height else outputHeight
        outputWidth = outputWidth.coerceAtLeast(1)
        outputHeight = outputHeight.coerceAtLeast(1)
        // Returns immediately if the renderer still exists. It fails while an old renderer is
        // still releasing.
        if (!ensureRenderer()) return
        renderer?.setOutputSize(outputWidth, outputHeight)
        textureBridge.setPreviewSize(textureId, outputWidth, outputHeight)
        // Unlike startPreview, a failed attach here only clears previewActive and schedules no
        // retry.
        textureBridge.getSurfaceTexture(textureId)?.let { surfaceTexture ->
            previewActive = renderer?.attachPreview(surfaceTexture, outputWidth, outputHeight) == true
            cameraManager.setPreviewSize(outputWidth, outputHeight)
        }
    }

    /**
     * The check is on captureRequested, not headlessActive. A start whose renderer build failed
     * leaves captureRequested true with headlessActive false, so resume tries to build the
     * renderer again.
     */
    private fun restoreHeadlessIfNeeded() {
        if (!captureRequested) return
        if (!ensureRenderer()) {
            headlessActive = false
            stopPipelineIfIdle()
            return
        }
        renderer?.setOutputSize(outputWidth, outputHeight)
        renderer?.setCameraFacing(cameraFacing)
        cameraManager.setPreviewSize(outputWidth, outputHeight)
    }

    /**
     * renderer 异步释放完成后，若仍有活跃预览或 headless 采集，则重新构建 renderer：
     *
     * - **preview**：重新 attach 当前 texture；
     * - **headless**：只恢复输出尺寸与朝向。
     */
    private fun resumeRendererAfterReleaseIfNeeded() {
        // Skipped during a full release. It is also skipped when a renderer already exists, or
        // when another async release is pending, which calls this method again when it completes.
        if (isReleasing.get() || renderer != null || rendererReleaseInProgress) return

        val textureId = activeTextureId
        // With no preview texture, only a headless session can justify a rebuild.
        if (textureId == null) {
            if (headlessActive) {
                if (!ensureRenderer()) return
                renderer?.setOutputSize(outputWidth, outputHeight)
                renderer?.setCameraFacing(cameraFacing)
                cameraManager.setPreviewSize(outputWidth, outputHeight)
                applyCaptureGate()
            }
            return
        }

        // The texture was disposed while the renderer was releasing, so nothing is rebuilt.
        if (!textureBridge.hasTexture(textureId)) return

        val (width, height) = textureBridge.getSize(textureId)
        outputWidth = if (width > 0) width else outputWidth
        outputHeight = if (height > 0) height else outputHeight
        outputWidth = outputWidth.coerceAtLeast(1)
        outputHeight = outputHeight.coerceAtLeast(1)
        if (!ensureRenderer()) return
        renderer?.setOutputSize(outputWidth, outputHeight)
        renderer?.setCameraFacing(cameraFacing)
        textureBridge.setPreviewSize(textureId, outputWidth, outputHeight)

        // Without a SurfaceTexture, the renderer stays built but nothing is attached.
        val st = textureBridge.getSurfaceTexture(textureId) ?: return
        previewActive = renderer?.attachPreview(st, outputWidth, outputHeight) == true
        cameraManager.setPreviewSize(outputWidth, outputHeight)
        applyCaptureGate()
    }

    /**
     * Matches the epoch passed to the ready and releasing callbacks. It is 0 before the first
     * renderer is built.
     */
    override fun rendererEpoch(): Long = rendererEpochValue

    /**
     * Returns false and drops the task when no renderer exists, for example during an async
     * release.
     */
    override fun postToRender(task: () -> Unit): Boolean =
        renderer?.postToRender(task) ?: false

    /**
     * Both callbacks are replaced as a pair. Passing them again with a live renderer replays ready
     * at once with the current epoch.
     */
    override fun setRendererLifecycleCallbacks(
        onRendererReady: (Long) -> Unit,
        onRendererReleasing: (Long) -> Unit,
    ) {
        onRendererReadyCallback = onRendererReady
        onRendererReleasingCallback = onRendererReleasing
        if (renderer != null) {
            // renderer 已就绪时立即回放一次 ready 回调
            onRendererReady(rendererEpochValue)
        }
    }

    override fun setVideoFrameCallback(callback: ((FURenderOutputData) -> Unit)?) {
        videoFrameCallback = callback
    }

    /**
     * Cancels the pending camera stop and renderer release, so a quick restart reuses the running
     * camera and renderer. A size of 0 or less is clamped to 1.
     */
    fun start(width: Int, height: Int, backgroundCaptureAllowed: Boolean) {
        runOnMain {
            if (isReleasing.get()) return@runOnMain
            cancelCameraIdleStop()
            cancelIdleRelease()
            captureRequested = true
            this.backgroundCaptureAllowed = backgroundCaptureAllowed
            headlessActive = true
            outputWidth = width.coerceAtLeast(1)
            outputHeight = height.coerceAtLeast(1)
            // If the build fails, headless is marked inactive again, and the idle teardown is
            // scheduled unless a preview is running.
            if (!ensureRenderer()) {
                headlessActive = false
                stopPipelineIfIdle()
                return@runOnMain
            }
            renderer?.setOutputSize(outputWidth, outputHeight)
            renderer?.setCameraFacing(cameraFacing)
            cameraManager.setPreviewSize(outputWidth, outputHeight)
            // Only here does the camera actually start, if the host is resumed or background
            // capture is allowed.
            applyCaptureGate()
        }
    }

    /**
     * A running preview keeps the camera and renderer alive, because stopPipelineIfIdle checks
     * previewActive.
     */
    fun stop() {
        runOnMain {
            captureRequested = false
            backgroundCaptureAllowed = false
            headlessActive = false
            // With the host paused, this pauses the camera now that capture is no longer
            // requested.
            applyCaptureGate()
            stopPipelineIfIdle()
        }
    }

    /**
     * 页面进入后台：未允许后台采集时停止 watchdog 并暂停相机。
     */
    fun onHostPause() {
        // The texture id is read before the main-thread hop, and the traced time includes the
        // runOnMain wait of up to 1 s.
        val textureForTrace = activeTextureId
        val start = SystemClock.elapsedRealtime()
        try {
            runOnMain {
                hostResumed = false
                // With background capture in effect, the watchdog keeps running and the camera
                // stays unpaused.
                if (!captureEffective()) cancelFrameWatchdog()
                cameraManager.setHostPaused(!captureEffective())
            }
        } finally {
            SurfaceTrace.logIfSlow(
                "hostPause",
                SystemClock.elapsedRealtime() - start,
                textureForTrace,
            )
        }
    }

    /**
     * 页面回到前台：恢复预览 / headless 采集，并在相机 generation 未变化时重新装载 watchdog。
     */
    fun onHostResume() {
        // The generation is read before the restores, so the watchdog is re-armed only if
        // restoring left the same generation current. A new generation is armed through the
        // CameraManager callback instead.
        runOnMain {
            // With background capture, onHostPause never cancelled the watchdog, so it is not
            // re-armed here.
            val backgroundCapture = captureRequested && backgroundCaptureAllowed
            val generation = cameraManager.currentGeneration()
            hostResumed = true
            cameraManager.setHostPaused(false)
            restorePreviewIfNeeded()
            restoreHeadlessIfNeeded()
            applyCaptureGate()
            if (!backgroundCapture &&
                generation == cameraManager.currentGeneration() &&
                cameraManager.isGenerationCurrent(generation) &&
                (previewActive || headlessActive)
            ) {
                armFrameWatchdog(generation)
            }
        }
    }

    /**
     * Flutter Dart 侧调用：为指定 textureId 启动预览。
     *
     * 必要时先构建 renderer，再 attach 到该 texture 的 SurfaceTexture；attach 失败时安排重试。
     */
    fun startPreview(textureId: Long, resetState: Boolean) {
        // Ids the bridge does not know are ignored. Pending idle teardown is cancelled before any
        // renderer work.
        runOnMain {
            if (!textureBridge.hasTexture(textureId)) return@runOnMain
            cancelCameraIdleStop()
            cancelIdleRelease()
            val (width, height) = textureBridge.getSize(textureId)
            outputWidth = width.takeIf { it > 0 } ?: outputWidth
            outputHeight = height.takeIf { it > 0 } ?: outputHeight
            outputWidth = outputWidth.coerceAtLeast(1)
            outputHeight = outputHeight.coerceAtLeast(1)
            // When the renderer cannot be built, the preview state is cleared so the idle jobs and
            // retries see no active texture.
            if (!ensureRenderer()) {
                activeTextureId = null
                previewActive = false
                stopPipelineIfIdle()
                return@runOnMain
            }
            renderer?.setOutputSize(outputWidth, outputHeight)
            if (resetState) {
                cameraFacing = 0
                renderer?.setCameraFacing(0)
                cameraManager.resetFacingToFront()
            }
            // This is reapplied even without resetState, so a reused or rebuilt renderer gets the
            // current facing.
            renderer?.setCameraFacing(cameraFacing)
            textureBridge.setPreviewSize(textureId, outputWidth, outputHeight)
            // Without a SurfaceTexture, nothing is attached and the earlier preview state is left
            // as it was.
            val st = textureBridge.getSurfaceTexture(textureId) ?: return@runOnMain
            // The texture id is recorded even when the attach fails, so scheduleAttachRetry can
            // check that this is still the active texture.
            setPreviewState(textureId, renderer?.attachPreview(st, outputWidth, outputHeight) == true)
            applyCaptureGate()
            if (!previewActive) {
                // The retries start at index 0, which is a 20 ms delay.
                scheduleAttachRetry(textureId, st, 0)
            }
        }
    }

    /**
     * Flutter Dart 侧调用：停止指定 textureId 的预览；不是当前活跃预览时忽略。
     */
    fun stopPreview(textureId: Long) {
        // Ids that are not the active preview are ignored, so stopping a stale texture cannot tear
        // down the current one.
        runOnMain {
            if (activeTextureId == textureId) {
                stopActivePreview()
            }
        }
    }

    /**
     * 解除指定 texture 的预览绑定，不停止相机与 renderer。
     */
    fun detachPreviewForSwitch(textureId: Long) = runOnMain {
        // Unlike stopPreview, this skips stopPipelineIfIdle. No idle timers are started, and the
        // camera and renderer stay up for the next startPreview.
        if (activeTextureId != textureId) return@runOnMain
        previewActive = false
        activeTextureId = null
        renderer?.detachPreview()
    }

    /**
     * The preview is detached from the renderer before the bridge disposes of the texture.
     * Disposal happens whether or not the texture was active.
     */
    fun disposePreviewTexture(textureId: Long) {
        runOnMain {
            if (activeTextureId == textureId) {
                stopActivePreview()
            }
            textureBridge.disposeTexture(textureId)
        }
    }

    /**
     * Not routed through runOnMain. The new facing comes back through the CameraManager facing
     * callback.
     */
    fun switchCamera() {
        cameraManager.switchCamera()
    }

    fun reopen(reason: FaceBeautyCameraReopenReason) {
        // Ignored when there is neither a preview texture nor a headless request. It is also
        // ignored when the host is paused and background capture is not in effect.
        if ((activeTextureId == null && !captureRequested) || (!hostResumed && !captureEffective())) return
        // Cancels a pending idle stop so that it cannot stop the camera right after it reopens.
        cancelCameraIdleStop()
        cameraManager.reopen()
    }

    /**
     * Not routed through runOnMain. Repeating the same rotation does nothing.
     */
    fun setPreviewRotation(rotation: Int) {
        if (previewRotation == rotation) return
        previewRotation = rotation
        cameraManager.setPreviewRotation(rotation)
    }

    /**
     * 更新 texture 尺寸；若为当前预览则按新尺寸重新 attach。
     */
    fun setPreviewSize(textureId: Long, width: Int, height: Int) {
        // The bridge size is stored even for textures that are not active, so a later startPreview
        // reads the new size.
        runOnMain {
            val normalizedWidth = width.coerceAtLeast(1)
            val normalizedHeight = height.coerceAtLeast(1)
            textureBridge.setPreviewSize(textureId, normalizedWidth, normalizedHeight)
            if (activeTextureId != textureId) return@runOnMain
            outputWidth = normalizedWidth
            outputHeight = normalizedHeight
            renderer?.setOutputSize(outputWidth, outputHeight)
            textureBridge.getSurfaceTexture(textureId)?.let { st ->
                previewActive = renderer?.attachPreview(st, normalizedWidth, normalizedHeight) == true
                cameraManager.setPreviewSize(outputWidth, outputHeight)
            }
        }
    }

    fun hasTexture(textureId: Long): Boolean = textureBridge.hasTexture(textureId)

    fun createPreviewTexture(): Long = textureBridge.createTexture()

    /**
     * Cumulative across renderer rebuilds, because the counter lives in this class.
     */
    val presentedPreviewFrameCount: Long
        get() = presentedPreviewFrames.get()

    fun cameraStatus(): FaceBeautyCameraStatus = cameraManager.cameraStatus()

    fun setFaceDetectedCallback(callback: ((Long) -> Unit)?) {
        faceDetectedCallback = callback
    }

    fun setCallRecordingWindowResultCallback(
        callback: ((FaceBeautyCallRecordingWindowResult, (Boolean) -> Unit) -> Unit)?,
    ) {
        callRecordingWindowResultCallback = callback
    }

    /**
     * All photo, video, call-recording and evidence requests go straight to RecordingCoordinator
     * without a main-thread hop.
     */
    fun takePhoto(photoId: Long, callback: (Result<String?>) -> Unit) {
        recording.takePhoto(photoId, callback)
    }

    fun cancelPhoto(photoId: Long) {
        recording.cancelPhoto(photoId)
    }

    fun startRecording(recordingId: Long, callback: (Result<String>) -> Unit) {
        recording.startRecording(recordingId, callback)
    }

    fun stopRecording(recordingId: Long) {
        recording.stopRecording(recordingId)
    }

    fun startCallRecordingSession(request: FaceBeautyCallRecordingSessionRequest) {
        recording.startCallRecordingSession(request)
    }

    fun finishCallRecordingSession(sessionId: String, callback: (Result<Unit>) -> Unit) {
        recording.finishCallRecordingSession(sessionId, callback)
    }

    fun quiesceCallRecordingInputs(sessionId: String, callback: (Result<Unit>) -> Unit) {
        recording.quiesceCallRecordingInputs(sessionId, callback)
    }

    fun quiesceAllCallRecordingInputs(callback: (Result<Unit>) -> Unit) {
        recording.quiesceAllCallRecordingInputs(callback)
    }

    fun closeCallRecordingDelivery() {
        recording.closeCallRecordingDelivery()
    }

    /** The sample is saved as `face_beauty/evidence_<sampleName>.jpg` in the cache directory. */
    fun captureEvidenceSample(
        sampleId: Int,
        sampleName: String,
        labels: List<String>,
        callback: (Result<FaceBeautyEvidenceSample>) -> Unit,
    ) {
        // sampleName is inserted into the file name exactly as given.
        val outputPath = File(appContext.cacheDir, "face_beauty/evidence_$sampleName.jpg").absolutePath
        recording.captureEvidenceSample(sampleId, outputPath, labels, callback)
    }

    fun cancelEvidenceSample(sampleId: Int) {
        recording.cancelEvidenceSample(sampleId)
    }

    /**
     * The params are kept for future renderers and applied at once to the current one, if any.
     */
    fun applyBeautyParams(params: FaceBeautyParams) {
        runOnMain {
            pendingBeautyParams = params
            renderer?.applyBeautyParams(params)
        }
    }

    /**
     * Unpreparing also clears the applied flag, so a renderer built later starts with the mask
     * off.
     */
    fun prepareFaceMask(prepared: Boolean) {
        runOnMain {
            faceMaskPrepared = prepared
            if (!prepared) faceMaskApplied = false
            renderer?.prepareFaceMask(prepared)
        }
    }

    /**
     * Both flags are replayed by ensureRenderer onto every new renderer.
     */
    private var faceMaskPrepared = false
    private var faceMaskApplied = false

    /**
     * Each call toggles the state: the first call applies the mask and a second call removes it.
     */
    fun applyFaceMask() {
        runOnMain {
            setFaceMaskApplied(!faceMaskApplied)
        }
    }

    /**
     * Applying implies preparing. Prepare is sent before apply, so the renderer sees a prepared
     * mask before it is asked to show it.
     */
    private fun setFaceMaskApplied(applied: Boolean) {
        faceMaskApplied = applied
        if (applied) faceMaskPrepared = true
        renderer?.prepareFaceMask(faceMaskPrepared)
        renderer?.applyFaceMask(applied)
    }

    /** 释放相机、录制、renderer 与全部 texture；完成后回调 [done]。 */
    fun release(done: (() -> Unit)? = null) {
        // A second call made while a release is running invokes its done callback at once, before
        // the first release has finished.
        runOnMain {
            if (!isReleasing.compareAndSet(false, true)) {
                done?.invoke()
                return@runOnMain
            }
            cancelCameraIdleStop()
            cancelIdleRelease()
            cancelFrameWatchdog()
            activeTextureId = null
            previewActive = false
            headlessActive = false
            captureRequested = false
            backgroundCaptureAllowed = false
            // Teardown order: the camera stops first, then recording finishes. Only after
            // recording reports back is the renderer released, and after that the textures and the
            // lifecycle owner.
            cameraManager.releaseNow()
            recording.release {
                releaseRendererAsync {
                    textureBridge.releaseAll()
                    cameraLifecycleOwner.destroy()
                    // Cleared last, so start and the idle jobs stay blocked until everything is
                    // torn down.
                    isReleasing.set(false)
                    done?.invoke()
                }
            }
        }
    }

    // ── 内部工具 ──────────────────────────────────────────────────────────────

    /**
     * 首次或 release 后构建 renderer。
     */
    private fun ensureRenderer(): Boolean {
        // An existing renderer is reused, so repeated calls do not rebuild it.
        renderer?.let { return true }
        // While the old renderer is still releasing, no second renderer is built. Callers treat
        // this as a failure.
        if (rendererReleaseInProgress) return false

        FaceBeautySdkState.INSTANCE.prepareDeviceLevel()

        // A factory that returns null falls back to the default OffscreenRenderer.
        val next = rendererFactory?.invoke() ?: createOffscreenRenderer()
        // On failure, the error is reported through a posted onCameraError, and renderer stays
        // null.
        if (!next.start(outputWidth, outputHeight)) {
            Log.e(TAG, "renderer start FAILED (egl init)")
            reportRenderPipelineError(RuntimeException("Renderer EGL initialization failed"))
            return false
        }
        // Params and face-mask state are replayed before the renderer is published, so the first
        // frame uses them.
        pendingBeautyParams?.let { next.applyBeautyParams(it) }
        next.prepareFaceMask(faceMaskPrepared)
        next.applyFaceMask(faceMaskApplied)
        // The renderer is installed before the ready callback fires, so listeners that call
        // postToRender reach it.
        renderer = next
        rendererEpochValue += 1
        onRendererReadyCallback?.invoke(rendererEpochValue)
        return true
    }

    private fun createOffscreenRenderer(): OffscreenRenderer {
        // lateinit lets the callbacks below compare against the renderer being built, so calls
        // from a replaced renderer are ignored.
        lateinit var createdRenderer: OffscreenRenderer
        createdRenderer = OffscreenRenderer(
            { _, _, generation, interruptionId -> onCameraFrame(generation, interruptionId) },
            ::forwardRenderOutput,
            ::notifyFaceDetected,
            cameraManager::isGenerationCurrent,
            cameraManager::interruptionId,
            { texture, generation ->
                // 预览 surface 丢失：仍是当前 renderer 与 texture 时重新 attach
                mainHandler.post {
                    // Runs only if this renderer is still current, the generation is live and a
                    // preview was attached.
                    if (renderer === createdRenderer &&
                        cameraManager.isGenerationCurrent(generation) &&
                        previewActive
                    ) {
                        val textureId = activeTextureId ?: return@post
                        val surfaceTexture = textureBridge.getSurfaceTexture(textureId)
                        // The re-attach runs only when the lost surface is the one the bridge
                        // still holds for the active texture. It passes true as the fourth
                        // argument, as the retry path does.
                        if (surfaceTexture != null && surfaceTexture === texture) {
                            Log.w(TAG, "preview surface lost generation=$generation texture=$textureId")
                            setPreviewState(
                                textureId,
                                createdRenderer.attachPreview(surfaceTexture, outputWidth, outputHeight, true),
                            )
                        }
                    }
                }
            },
            { generation -> mainHandler.post { cameraManager.recoverInput(generation) } },
            recording::releaseRenderResources,
            { onRendererReleasingCallback?.invoke(rendererEpochValue) },
            ::notifyFramePresented,
            ::reportRenderPipelineError,
        )
        return createdRenderer
    }

    /**
     * At most one idle release is pending at a time.
     */
    private var idleReleaseRunnable: Runnable? = null
    /**
     * True from the moment the old renderer is detached until its release completion is posted
     * back to the main thread.
     */
    private var rendererReleaseInProgress = false
    private var rendererReleaseCompletion: (() -> Unit)? = null
    /**
     * Three times longer than cameraIdleStopDelayMs, so an idle camera is stopped 10 s before the
     * renderer is released.
     */
    private val idleReleaseDelayMs = 15_000L

    /**
     * 无 headless 采集且无预览时，延时释放 renderer。
     */
    private fun scheduleIdleRelease() {
        // Does nothing without a renderer, or when a release is already scheduled.
        if (renderer == null) return
        if (idleReleaseRunnable != null) return
        val job = Runnable {
            idleReleaseRunnable = null
            // The job checks again when it fires, because a session may have started during the 15
            // s delay without cancelling it.
            if (headlessActive || previewActive || activeTextureId != null || isReleasing.get()) return@Runnable
            releaseRendererAsync()
        }
        idleReleaseRunnable = job
        mainHandler.postDelayed(job, idleReleaseDelayMs)
    }

    private fun cancelIdleRelease() {
        idleReleaseRunnable?.let {
            mainHandler.removeCallbacks(it)
            idleReleaseRunnable = null
        }
    }

    private var cameraIdleStopRunnable: Runnable? = null
    private val cameraIdleStopDelayMs = 5_000L

    private fun scheduleCameraIdleStop() {
        // The same checks when the job fires as scheduleIdleRelease, with a 5 s delay.
        if (cameraIdleStopRunnable != null) return
        val job = Runnable {
            cameraIdleStopRunnable = null
            if (headlessActive || previewActive || activeTextureId != null || isReleasing.get()) return@Runnable
            cameraManager.stopNow()
        }
        cameraIdleStopRunnable = job
        mainHandler.postDelayed(job, cameraIdleStopDelayMs)
    }

    private fun cancelCameraIdleStop() {
        cameraIdleStopRunnable?.let {
            mainHandler.removeCallbacks(it)
            cameraIdleStopRunnable = null
        }
    }

    private fun setPreviewState(textureId: Long?, active: Boolean) {
        activeTextureId = textureId
        previewActive = active
    }

    /**
     * Clears the preview before detaching it. The pipeline then winds down unless a headless
     * session is running.
     */
    private fun stopActivePreview() {
        activeTextureId = null
        previewActive = false
        renderer?.detachPreview()
        stopPipelineIfIdle()
    }

    /**
     * Either session keeps the pipeline running. recording.release is called with no completion.
     */
    private fun stopPipelineIfIdle() {
        if (previewActive || headlessActive) return
        cancelFrameWatchdog()
        recording.release()
        scheduleCameraIdleStop()
        scheduleIdleRelease()
    }

    /**
     * 摘下当前 renderer 并异步释放；释放完成后在主线程执行 [completion]，
     * 并在仍有活跃会话时重建 renderer。释放进行中再次调用时只替换 completion。
     */
    private fun releaseRendererAsync(completion: (() -> Unit)? = null) {
        // Cancels any pending idle release so that it does not fire again for the renderer that is
        // being released.
        cancelIdleRelease()
        // During an in-progress release, a non-null completion replaces the stored one. A null
        // completion leaves it unchanged.
        if (rendererReleaseInProgress) {
            if (completion != null) {
                rendererReleaseCompletion = completion
            }
            return
        }
        val old = renderer
        // With no renderer, the completion runs synchronously.
        if (old == null) {
            completion?.invoke()
            return
        }
        rendererReleaseCompletion = completion
        val releaseStart = SystemClock.elapsedRealtime()
        // Clearing the renderer before its release starts, together with the in-progress flag,
        // makes ensureRenderer wait instead of reusing or duplicating it.
        renderer = null
        rendererReleaseInProgress = true
        old.releaseAsync {
            mainHandler.post {
                rendererReleaseInProgress = false
                val finishCompletion = rendererReleaseCompletion
                rendererReleaseCompletion = null
                // The completion runs before the rebuild check. In release(), the sessions are
                // already cleared, so the following resume call does not rebuild.
                finishCompletion?.invoke()
                SurfaceTrace.logIfSlow(
                    "rendererRelease",
                    SystemClock.elapsedRealtime() - releaseStart,
                    activeTextureId,
                )
                resumeRendererAfterReleaseIfNeeded()
            }
        }
    }

    /** 在主线程执行 [block]；从其他线程调用时最多等待 1 秒。 */
    private fun runOnMain(block: () -> Unit) {
        // Calls made on the main thread run inline without waiting.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
            return
        }
        val done = CountDownLatch(1)
        mainHandler.post {
            try {
                block()
            } finally {
                done.countDown()
            }
        }
        val waitStart = SystemClock.elapsedRealtime()
        // On timeout, the caller returns while the block is still queued; it runs later on the
        // main thread.
        val completed = done.await(1000, TimeUnit.MILLISECONDS)
        val waitMs = SystemClock.elapsedRealtime() - waitStart
        if (completed) {
            SurfaceTrace.logIfSlow(
                "runOnMainWait",
                waitMs,
                activeTextureId,
            )
        } else {
            SurfaceTrace.logTimeout(
                "runOnMainTimeout",
                waitMs,
                activeTextureId,
            )
        }
    }

    /**
     * attach 失败时按 20 / 40 / 80 毫秒延迟重试，全部失败后通过 onCameraError 上报。
     * texture、SurfaceTexture 或相机 generation 已变化时放弃重试。
     */
    private fun scheduleAttachRetry(textureId: Long, surfaceTexture: SurfaceTexture, retry: Int,
        generation: Long = cameraManager.currentGeneration()
    ) {
        // Delays are indexed by retry: 20, then 40, then 80 ms. Three failed attaches, about 140
        // ms in total, end with onCameraError.
        val delays = longArrayOf(20L, 40L, 80L)
        mainHandler.postDelayed({
            // Each retry stops if the texture, its SurfaceTexture or the camera generation
            // captured at the first scheduling has changed, or if a release has started.
            if (activeTextureId != textureId) return@postDelayed
            if (textureBridge.getSurfaceTexture(textureId) !== surfaceTexture) return@postDelayed
            if (generation != cameraManager.currentGeneration()) return@postDelayed
            if (isReleasing.get()) return@postDelayed
            setPreviewState(textureId, renderer?.attachPreview(surfaceTexture, outputWidth, outputHeight, true) == true)
            if (!previewActive) {
                // Retries continue up to index 2. When retry reaches delays.size - 1, the error is
                // reported instead.
                if (retry < delays.size - 1) {
                    scheduleAttachRetry(textureId, surfaceTexture, retry + 1, generation)
                } else if (!previewActive) {
                    Log.e(TAG, "attachPreview failed after ${delays.size} retries")
                    onCameraError?.invoke("Preview surface attach failed")
                }
            }
        }, delays[retry])
    }

    /**
     * 当前 headless 采集 / 预览状态快照。
     */
    internal data class ActiveSession(
        val headlessActive: Boolean,
        val previewActive: Boolean,
        val activeTextureId: Long?,
    ) {
        val hasActiveSession: Boolean
            get() = headlessActive || previewActive
    }
    /**
     * Read directly, with no runOnMain hop.
     */
    internal fun activeSession(): ActiveSession = ActiveSession(
        headlessActive = headlessActive,
        previewActive = previewActive,
        activeTextureId = activeTextureId,
    )

    // ── 事件分发（由 OffscreenRenderer / RecordingCoordinator / CameraManager 调用） ──

    private fun notifyFramePresented() {
        presentedPreviewFrames.incrementAndGet()
    }

    private fun forwardRenderOutput(
        output: FURenderOutputData,
        metadata: RenderFrameMetadata,
    ) {
        // Video listeners receive the output before recording does, for every rendered frame.
        videoFrameCallback?.invoke(output)
        recording.onOutput(output, metadata)
    }

    private fun notifyFaceDetected(faceCount: Int) {
        // Face counts are delivered on the main thread; the pigeon API takes them as Long.
        mainHandler.post { faceDetectedCallback?.invoke(faceCount.toLong()) }
    }

    // Camera states reach the recorder (photo and evidence interruption) and then the plugin.
    private fun onCameraStatus(status: FaceBeautyCameraStatus) {
        recording.onCameraStateChanged(status.state)
        onCameraStatusChanged?.invoke(status)
    }

    /**
     * Posted to the main thread. The watchdog is cancelled first, so it does not trigger recovery
     * after the error has been reported.
     */
    private fun reportCameraError(message: String) {
        mainHandler.post {
            cancelFrameWatchdog()
            onCameraError?.invoke(message)
        }
    }

    /**
     * The exception is only logged. The listener receives a fixed message.
     */
    private fun reportRenderPipelineError(error: RuntimeException) {
        mainHandler.post {
            Log.e(TAG, "renderPipelineError", error)
            onCameraError?.invoke("Render pipeline failed")
        }
    }

    companion object {
        private const val TAG = "FBPipeline"
    }
}
