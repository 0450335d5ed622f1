/*
 * Keeps a CameraX preview bound to a lifecycle owner and drives a recovery state machine around
 * it, with asynchronous work posted to mainHandler or mainExecutor. Public setters change
 * requestedConfig and start a new epoch. beginSession then bumps the session token, unbinds,
 * fetches the provider and binds a Preview whose surface provider reports back through the
 * constructor callbacks. Every asynchronous step rechecks canCapture with the generation it
 * captured, so work from a superseded session is dropped. Failures go to a single zero-frame
 * retry, the preemption retry ladder, a one-time lower-resolution fallback, or a terminal LOST
 * state that lasts until recovery is reset with the terminal cleared.
 */
package com.evvemex.beauty.texture.camera

import android.content.Context
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.Surface
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.evvemex.beauty.FaceBeautyCameraState
import com.evvemex.beauty.FaceBeautyCameraStatus
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * CameraX acquisition, permission policy and four-layer recovery.
 */
internal class CameraManager(
    private val appContext: Context,
    private val mainHandler: Handler,
    private val mainExecutor: Executor,
    private val lifecycleOwner: CameraLifecycleOwner,
    private val isStarted: AtomicBoolean,
    private val isReleasing: AtomicBoolean,
    private val onPreviewSurface: (Size, Long) -> CameraSurfaceLease?,
    private val onTextureTransform: (CameraTextureTransform, Long) -> Unit,
    private val onBound: (cameraFacing: Int) -> Unit,
    private val onGenerationStarted: (generation: Long) -> Unit,
    private val onUnrecoverableError: ((String) -> Unit)? = null,
    private val onCameraStatusChanged: ((FaceBeautyCameraStatus) -> Unit)? = null,
) {
    private val tag = "FBCamera"
    companion object {
        /**
         * Delay before a camera left BUSY after exhausted preemption retries tries a fresh session
         * again.
         */
        private const val DISCONNECT_PROBE_DELAY_MS = 5_000L
    }
    /**
     * Cached after the first successful getInstance, so later sessions bind synchronously inside
     * ensureProvider.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    /**
     * Config of the live binding, or null when nothing is bound; setHostPaused compares it with
     * requestedConfig to decide whether restarting the lifecycle is enough.
     */
    private var boundConfig: CaptureConfig? = null
    /**
     * Config the next bind reads; every lens, orientation or rotation change clears
     * fallbackResolution so the full size is tried first.
     */
    private var requestedConfig = CaptureConfig()
    /**
     * Generation counter raised by each session start, stop and unstarted config change; callbacks
     * holding an older value become no-ops through canCapture, e.g. a provider future made for
     * generation 4 that finishes after switchCamera raised it to 5 does not bind.
     */
    private val sessionToken = AtomicLong(0L)
    /**
     * Raised on each entry into BUSY, LOST or STOPPED, even when already there, so onFrame rejects
     * frames observed before the interruption.
     */
    private val interruptionSeq = AtomicLong(0L)
    private var cameraState = FaceBeautyCameraState.STOPPED
    private var hostPaused = false
    /**
     * Non-null once a session failed for good; canCapture is false while it is set, blocking every
     * bind and retry until resetRecovery clears it.
     */
    private var terminalError: String? = null
    /**
     * Budget of one zero-frame retry, refilled by a delivered frame or resetRecovery.
     */
    private var zeroFrameRecoveryAvailable = true
    /**
     * One lower-resolution retry after a stream configuration failure; only resetRecovery refills
     * it.
     */
    private var streamConfigFallbackAvailable = true
    /**
     * Keeps retryRunnable from being queued twice.
     */
    private var retryPending = false
    private var busyProbePending = false
    /**
     * True while CameraX reports a recoverable error; zero-frame recovery is suppressed and stalls
     * go to the preemption ladder instead.
     */
    private var cameraXRecovering = false
    /**
     * Set for error codes 1 and 2; decides whether exhausted retries keep BUSY with a probe or
     * turn terminal, and keeps a frameless stall from becoming terminal.
     */
    private var preemptionBusyCause = false
    /**
     * Checks the token current when it runs, not the one current when it was posted.
     */
    private val retryRunnable = Runnable {
        retryPending = false
        val token = sessionToken.get()
        if (!canCapture(token) || !zeroFrameRecoveryAvailable) return@Runnable
        // Each failed session may use one recovery.
        zeroFrameRecoveryAvailable = false
        beginSession()
    }
    /**
     * Starts a new session only if the camera is still BUSY from preemption, so a frame or reset
     * that cleared the cause makes it a no-op.
     */
    private val busyProbeRunnable = Runnable {
        busyProbePending = false
        val token = sessionToken.get()
        if (canCapture(token) && cameraState == FaceBeautyCameraState.BUSY && preemptionBusyCause) beginSession()
    }
    /**
     * Retries for recoverable CameraX errors and stalls; canRetry checks the epoch passed to
     * request, and onRetry clears cameraXRecovering before a fresh session.
     */
    private val preemptionLadder = PreemptionRetryLadder(
        schedule = { delayMs, action -> mainHandler.postDelayed(action, delayMs) },
        deschedule = { action -> mainHandler.removeCallbacks(action) },
        canRetry = { epoch -> canCapture(epoch) },
        onRetry = {
            cameraXRecovering = false
            beginSession()
        },
        onExhausted = { epoch ->
            if (preemptionBusyCause) {
                // Preemption-caused exhaustion keeps the state BUSY and queues a delayed probe;
                // other recoverable errors become terminal.
                cameraXRecovering = false
                updateCameraState(FaceBeautyCameraState.BUSY)
                scheduleBusyProbe()
                Log.w(tag, "Camera busy: preemption retries exhausted, keep BUSY")
            } else reportTerminal(epoch, "Camera recoverable error retries exhausted")
        },
        onAttempt = { attempt, delayMs -> Log.w(tag, "camera preempted: retry #$attempt in ${delayMs}ms") },
    )

    // Replace the currently bound config without waiting for a frame, recovery
    // or replacement input to prove the requested configuration can stream.
    fun setPreviewSize(width: Int, height: Int) {
        // Only orientation matters: 1280 by 720 gives landscape true, so a later 1920 by 1080 call
        // returns early and starts no session.
        val landscape = width > height
        if (requestedConfig.landscape == landscape) return
        requestedConfig = requestedConfig.copy(landscape = landscape, fallbackResolution = false)
        beginExplicitEpoch()
    }

    /**
     * The value goes to setTargetRotation in bind; an unchanged value restarts nothing.
     */
    fun setPreviewRotation(rotation: Int) {
        if (requestedConfig.rotation == rotation) return
        requestedConfig = requestedConfig.copy(rotation = rotation, fallbackResolution = false)
        beginExplicitEpoch()
    }

    // Lens facing 0 is the front camera, 1 the back camera.
    fun switchCamera() {
        // Toggles between 0 and 1 even while stopped; the next bind applies the new facing.
        requestedConfig = requestedConfig.copy(
            lensFacing = if (requestedConfig.lensFacing == 0) 1
            else 0,
            fallbackResolution = false,
        )
        beginExplicitEpoch()
    }

    fun resetFacingToFront() {
        if (requestedConfig.lensFacing == 0) return
        requestedConfig = requestedConfig.copy(lensFacing = 0, fallbackResolution = false)
        beginExplicitEpoch()
    }

    /**
     * Ignored while releasing or already started; a fresh start clears any terminal error so a
     * lost camera can be tried again.
     */
    fun start() {
        if (isReleasing.get() || isStarted.get()) return
        isStarted.set(true)
        resetRecovery(clearTerminal = true)
        updateCameraState(FaceBeautyCameraState.STARTING)
        beginSession()
    }

    /**
     * Starts a new session with cleared recovery state even when already started; canCapture still
     * blocks binding while releasing.
     */
    fun reopen() {
        isStarted.set(true)
        resetRecovery(clearTerminal = true)
        updateCameraState(FaceBeautyCameraState.STARTING)
        beginSession()
    }

    /**
     * Cancels every pending callback before bumping the token, then unbinds and reports STOPPED,
     * which also bumps the interruption id.
     */
    fun stopNow() {
        retryPending = false
        mainHandler.removeCallbacks(retryRunnable)
        cancelBusyProbe()
        preemptionLadder.cancel()
        // Invalidates in-flight provider futures and posted binds of the old generation.
        sessionToken.incrementAndGet()
        isStarted.set(false)
        cameraXRecovering = false
        preemptionBusyCause = false
        unbind()
        updateCameraState(FaceBeautyCameraState.STOPPED)
    }

    /**
     * Release does the same work as stop.
     */
    fun releaseNow() {
        stopNow()
    }

    fun setHostPaused(paused: Boolean) {
        if (hostPaused == paused) return
        hostPaused = paused
        // Pausing cancels timers and stops the lifecycle owner but leaves camera and boundConfig
        // set, so resume can reuse them.
        if (paused) {
            retryPending = false
            mainHandler.removeCallbacks(retryRunnable)
            cancelBusyProbe()
            preemptionLadder.cancel()
            lifecycleOwner.stop()
            updateCameraState(FaceBeautyCameraState.STOPPED)
        } else {
            // A permission failure is cleared once the permission has been granted.
            if (
                terminalError == "camera_permission_denied" &&
                hasCameraPermission()
            ) {
                resetRecovery(clearTerminal = true)
            }
            if (isStarted.get() && terminalError == null) {
                if (!hasCameraPermission()) {
                    handleMissingCameraPermission()
                    return
                }
                // The same config is still bound, so restarting the lifecycle resumes it without a
                // new generation.
                if (camera != null && boundConfig == requestedConfig) {
                    lifecycleOwner.start()
                } else {
                    // BUSY is not overwritten here; only a frame or a later error changes it.
                    if (cameraState != FaceBeautyCameraState.BUSY) {
                        updateCameraState(FaceBeautyCameraState.STARTING)
                    }
                    beginSession()
                }
            } else if (isStarted.get() && terminalError != null) {
                // A terminal error survives resume; LOST is reported again, which also bumps the
                // interruption id.
                updateCameraState(FaceBeautyCameraState.LOST)
            }
        }
    }

    fun cameraStatus(): FaceBeautyCameraStatus = FaceBeautyCameraStatus(cameraState, currentGeneration())

    fun currentGeneration(): Long = sessionToken.get()

    fun interruptionId(): Long = interruptionSeq.get()

    /**
     * False for every older generation, and for all generations once stopped or releasing.
     */
    fun isGenerationCurrent(generation: Long): Boolean =
        generation == sessionToken.get() && isStarted.get() && !isReleasing.get()

    /**
     * Returns false for a frame from an older generation or interruption; an accepted frame
     * refills the zero-frame budget and clears preemption state.
     */
    fun onFrame(generation: Long, observedInterruptionId: Long): Boolean {
        if (!canCapture(generation)) return false
        if (observedInterruptionId != interruptionSeq.get()) return false
        zeroFrameRecoveryAvailable = true
        cameraXRecovering = false
        preemptionBusyCause = false
        cancelBusyProbe()
        updateCameraState(FaceBeautyCameraState.STREAMING)
        // A delivered frame ends any pending preemption retries.
        preemptionLadder.cancel(resetAttempts = true)
        return true
    }

    /**
     * Input loss always takes the zero-frame path, unlike recoverStall.
     */
    fun recoverInput(generation: Long) {
        scheduleZeroFrameRecovery(generation)
    }

    fun recoverStall(generation: Long) {
        // While CameraX is recovering, the stall is handed to the preemption ladder.
        if (cameraXRecovering) {
            preemptionLadder.request(generation)
            return
        }
        scheduleZeroFrameRecovery(generation)
    }

    /**
     * Gate rechecked by every asynchronous step: current generation, host not paused, no terminal
     * error.
     */
    private fun canCapture(generation: Long): Boolean =
        isGenerationCurrent(generation) && !hostPaused && terminalError == null

    /**
     * While stopped the token is still bumped so no pending callback binds the old config; a kept
     * terminal error makes beginSession stop at canCapture after raising the generation.
     */
    private fun beginExplicitEpoch() {
        resetRecovery(clearTerminal = false)
        if (!isStarted.get()) {
            retryPending = false
            mainHandler.removeCallbacks(retryRunnable)
            sessionToken.incrementAndGet()
            return
        }
        if (terminalError == null && !hostPaused) updateCameraState(FaceBeautyCameraState.STARTING)
        beginSession()
    }

    // Clears pending retries and recovery budgets and drops any fallback resolution.
    private fun resetRecovery(clearTerminal: Boolean) {
        retryPending = false
        mainHandler.removeCallbacks(retryRunnable)
        cancelBusyProbe()
        preemptionLadder.cancel(resetAttempts = true)
        // Dropping the fallback means a reset always retries the full 720 by 1280 size first.
        requestedConfig = requestedConfig.copy(fallbackResolution = false)
        zeroFrameRecoveryAvailable = true
        streamConfigFallbackAvailable = true
        cameraXRecovering = false
        preemptionBusyCause = false
        if (clearTerminal) terminalError = null
    }

    /**
     * Bumps the token first so every earlier callback goes stale, unbinds synchronously, then
     * defers provider lookup and bind to a later main-thread message.
     */
    private fun beginSession() {
        mainHandler.removeCallbacks(retryRunnable)
        retryPending = false
        val generation = sessionToken.incrementAndGet()
        // While paused this drops boundConfig, so resume begins a new session instead of only
        // restarting the lifecycle.
        if (!canCapture(generation)) {
            boundConfig = null
            return
        }
        // Without camera permission the session fails before the camera is opened.
        if (!hasCameraPermission()) {
            handleMissingCameraPermission()
            return
        }
        if (cameraState != FaceBeautyCameraState.BUSY) {
            updateCameraState(FaceBeautyCameraState.STARTING)
        }
        // Listeners learn the new generation before the old binding is torn down.
        onGenerationStarted(generation)
        unbind()
        // The posted check catches a stop, pause or newer session that arrives before this message
        // runs.
        mainHandler.post {
            if (!canCapture(generation)) return@post
            ensureProvider(generation) { bind(it, generation) }
        }
    }

    /**
     * Permission loss is terminal with a fixed message that setHostPaused checks to clear it once
     * permission is granted.
     */
    private fun handleMissingCameraPermission() {
        retryPending = false
        mainHandler.removeCallbacks(retryRunnable)
        cancelBusyProbe()
        preemptionLadder.cancel(resetAttempts = true)
        cameraXRecovering = false
        preemptionBusyCause = false
        unbind()
        terminalError = "camera_permission_denied"
        updateCameraState(FaceBeautyCameraState.LOST)
    }

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(appContext, "android.permission.CAMERA") == 0

    /**
     * Uses the cached provider at once; otherwise waits for getInstance on mainExecutor and checks
     * the generation before and after get, since the future may finish after the session changed.
     */
    private fun ensureProvider(generation: Long, block: (ProcessCameraProvider) -> Unit) {
        if (!canCapture(generation)) return
        val existing = cameraProvider
        if (existing != null) {
            block(existing)
            return
        }
        val future = ProcessCameraProvider.getInstance(appContext)
        future.addListener(Runnable {
            try {
                if (!canCapture(generation)) return@Runnable
                val provider = future.get() as ProcessCameraProvider
                if (!canCapture(generation)) return@Runnable
                cameraProvider = provider
                block(provider)
            } catch (throwable: Exception) {
                Log.e(tag, "provider failed generation=$generation", throwable)
                // Any provider failure, including get throwing, ends the session as terminal.
                reportTerminal(generation, "Camera provider failed")
            }
        }, mainExecutor)
    }

    private fun bind(provider: ProcessCameraProvider, generation: Long) {
        if (!canCapture(generation)) return
        val config = requestedConfig
        val selectorBuilder = CameraSelector.Builder()
        selectorBuilder.requireLensFacing(config.lensFacing)
        val selector = selectorBuilder.build()
        // Portrait full size is 720 by 1280; landscape swaps it to 1280 by 720, and fallback
        // landscape gives 960 by 540.
        val largeSize = if (config.fallbackResolution) Size(540, 960) else Size(720, 1280)
        val targetSize = if (config.landscape) Size(largeSize.height, largeSize.width) else largeSize
        val previewBuilder = Preview.Builder()
        previewBuilder.setTargetResolution(targetSize)
        previewBuilder.setTargetRotation(config.rotation)
        val preview = previewBuilder.build()
        // The provider is Java: its arguments go by position (generation, executor, current
        // check, surface request, transform, no-surface recovery).
        preview.setSurfaceProvider(
            CameraPreviewSurfaceProvider(
                generation,
                mainExecutor,
                ::canCapture,
                onPreviewSurface,
                onTextureTransform,
                ::scheduleZeroFrameRecovery,
            )
        )
        try {
            // Removes use cases still attached from a previous session; the generation is checked
            // again right before binding.
            provider.unbindAll()
            clearCameraObserver()
            if (!canCapture(generation)) return
            lifecycleOwner.start()
            camera = provider.bindToLifecycle(lifecycleOwner, selector, preview)
            // The snapshot read above is stored, not requestedConfig, so a config changed during
            // bind shows up later as a mismatch.
            boundConfig = config
            observeCameraState(generation)
            if (canCapture(generation)) onBound(config.lensFacing)
        } catch (throwable: Exception) {
            // A failure from a superseded session is ignored.
            if (!isGenerationCurrent(generation)) return
            Log.e(tag, "bind failed generation=$generation", throwable)
            // An IllegalArgumentException takes the lower-resolution path once; anything else is
            // terminal.
            if (throwable is IllegalArgumentException) useStreamConfigFallback(generation)
            else reportTerminal(generation, "Camera bind failed")
        }
    }

    private fun unbind() {
        // Must run while camera is still set, since the observer is reached through it.
        clearCameraObserver()
        try {
            cameraProvider?.let { it.unbindAll() }
        } catch (throwable: Exception) {
            Log.e(tag, "unbind failed", throwable)
        } finally {
            // The finally block clears camera and boundConfig and stops the lifecycle owner even
            // when unbindAll throws.
            camera = null
            boundConfig = null
            lifecycleOwner.stop()
        }
    }

    private fun observeCameraState(generation: Long) {
        val liveData = camera?.cameraInfo?.cameraState ?: return
        liveData.observe(lifecycleOwner, Observer<CameraState> { state ->
            if (!isGenerationCurrent(generation)) return@Observer
            val error = state.error
            // An error-free state ends CameraX recovery and cancels pending ladder retries while
            // keeping their attempt count.
            if (error == null) {
                cameraXRecovering = false
                preemptionLadder.cancel(resetAttempts = false)
                return@Observer
            }
            val code = error.code
            when (code) {
                // Codes 1 and 2 show BUSY and retry through the ladder, which ends in BUSY with a
                // probe if it runs out.
                1, 2 -> {
                    preemptionBusyCause = true
                    cameraXRecovering = true
                    updateCameraState(FaceBeautyCameraState.BUSY)
                    preemptionLadder.request(generation)
                }
                // Code 3 retries through the ladder without showing BUSY; exhaustion is terminal.
                3 -> {
                    preemptionBusyCause = false
                    cameraXRecovering = true
                    if (cameraState != FaceBeautyCameraState.BUSY) {
                        updateCameraState(FaceBeautyCameraState.STARTING)
                    }
                    preemptionLadder.request(generation)
                }
                // Code 4 retries once at the lower resolution.
                4 -> {
                    preemptionBusyCause = false
                    cameraXRecovering = false
                    if (cameraState != FaceBeautyCameraState.BUSY) {
                        updateCameraState(FaceBeautyCameraState.STARTING)
                    }
                    useStreamConfigFallback(generation)
                }
                // Codes 5 to 8 end the session at once.
                5, 6, 7, 8 -> {
                    preemptionBusyCause = false
                    cameraXRecovering = false
                    reportTerminal(generation, "Camera failed with error $code")
                }
                else -> {
                    // Any code not listed above maps to CRITICAL in the helper, so this branch
                    // clears recovery and reports terminal.
                    preemptionBusyCause = false
                    val kind = error.faceBeautyCameraErrorKind()
                    cameraXRecovering = kind == CameraState.ErrorType.RECOVERABLE
                    if (kind == CameraState.ErrorType.CRITICAL) {
                        reportTerminal(generation, "Camera failed with unknown error $code")
                    }
                }
            }
        })
    }

    /**
     * Does nothing while CameraX recovers or a retry is queued; once the single retry is spent,
     * the next stall is terminal unless preemption caused it.
     */
    fun scheduleZeroFrameRecovery(generation: Long) {
        if (!canCapture(generation) || cameraXRecovering || retryPending) return
        if (!zeroFrameRecoveryAvailable) {
            // Stalls caused by preemption are not terminal.
            if (!preemptionBusyCause) reportTerminal(generation, "Camera produced no frames after recovery")
            return
        }
        retryPending = true
        // Posted without delay, so the retry runs on the next main-thread message.
        mainHandler.post(retryRunnable)
    }

    private fun useStreamConfigFallback(generation: Long) {
        if (!isGenerationCurrent(generation)) return
        if (!streamConfigFallbackAvailable) {
            reportTerminal(generation, "Camera stream configuration failed")
            return
        }
        // The lower fallback resolution is tried once until recovery is reset.
        streamConfigFallbackAvailable = false
        requestedConfig = requestedConfig.copy(fallbackResolution = true)
        beginSession()
    }

    private fun clearCameraObserver() {
        camera?.cameraInfo?.cameraState?.removeObservers(lifecycleOwner)
    }

    private fun scheduleBusyProbe() {
        // At most one probe is queued, and none while paused or stopped.
        if (busyProbePending || hostPaused || !isStarted.get()) return
        busyProbePending = true
        mainHandler.postDelayed(busyProbeRunnable, DISCONNECT_PROBE_DELAY_MS)
    }

    private fun cancelBusyProbe() {
        if (!busyProbePending) return
        busyProbePending = false
        mainHandler.removeCallbacks(busyProbeRunnable)
    }

    private fun updateCameraState(next: FaceBeautyCameraState) {
        // The interruption id advances on every BUSY, LOST or STOPPED call, but listeners hear
        // only real changes.
        val changed = cameraState != next
        if (changed) cameraState = next
        if (
            next == FaceBeautyCameraState.BUSY ||
            next == FaceBeautyCameraState.LOST ||
            next == FaceBeautyCameraState.STOPPED
        ) {
            interruptionSeq.incrementAndGet()
        }
        // cameraStatus reads the current generation, so listeners get the state paired with its
        // session.
        if (changed) onCameraStatusChanged?.invoke(cameraStatus())
    }

    private fun reportTerminal(generation: Long, message: String) {
        if (!isGenerationCurrent(generation)) return
        // Only the first terminal error of the current generation is kept and reported.
        if (terminalError != null) return
        // Once set, canCapture is false, so every pending callback stops.
        terminalError = message
        cameraXRecovering = false
        retryPending = false
        mainHandler.removeCallbacks(retryRunnable)
        updateCameraState(FaceBeautyCameraState.LOST)
        Log.e(tag, "terminal generation=$generation message=$message")
        onUnrecoverableError?.invoke(message)
    }

    /**
     * Data class so boundConfig == requestedConfig compares fields and copy changes one field at a
     * time.
     */
    data class CaptureConfig(
        val lensFacing: Int = 0,
        val landscape: Boolean = false,
        val rotation: Int = Surface.ROTATION_0,
        val fallbackResolution: Boolean = false,
    )
}

// Codes 1 to 3 are recoverable, every other code is critical.
private fun CameraState.StateError.faceBeautyCameraErrorKind(): CameraState.ErrorType =
    when (code) {
        // Only reached for codes the when in observeCameraState does not list, where it yields
        // CRITICAL.
        2, 1, 3 -> CameraState.ErrorType.RECOVERABLE
        else -> CameraState.ErrorType.CRITICAL
    }
