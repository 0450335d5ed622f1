/*
 * Routes beauty-rendered textures from a frame source into an Agora or ZEGO RTC sink, or into
 * none, as chosen by setBoundSdk. Each request raises a generation counter under stateLock.
 * schedule checks the generation, renderer epoch and release markers on the caller's thread, then
 * posts applyOnRender to the render thread, which swaps the binding and installs a frame callback.
 * onFrame rechecks the same identity before pushing each texture and counts drops by reason.
 * Lifecycle callbacks installed in getSource reschedule on a new epoch, and on release they
 * detach, reset the ZEGO texture context and settle the pending request.
 */
package com.evvemex.beauty

import android.opengl.EGL14
import android.os.Handler
import android.os.Looper
import com.evvemex.beauty.rtc.AgoraRtcFrameSink
import com.evvemex.beauty.rtc.RtcFrameSink
import com.evvemex.beauty.rtc.ZegoCaptureGateway
import com.evvemex.beauty.rtc.ZegoExpressGateway
import com.evvemex.beauty.rtc.ZegoRtcFrameSink
import com.faceunity.core.entity.FURenderOutputData
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoCustomVideoCaptureHandler
import im.zego.zegoexpress.constants.ZegoPublishChannel
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicLongArray

/**
 * Dependencies are injected as lambdas. By default a new AgoraRtcFrameSink is created on each
 * call, the ZEGO gateway wraps whatever engine ZegoExpressEngine.getEngine() returns at that
 * moment, and delayed work runs on the main looper.
 */
internal class FaceBeautyRtcBridge(
    private val getEngine: () -> FaceBeautyFrameSource?,
    private val getAgoraFrameSink: () -> RtcFrameSink? = {
        AgoraRtcFrameSink()
    },
    private val getZegoGateway: () -> ZegoCaptureGateway? = {
        ZegoExpressEngine.getEngine()?.let(::ZegoExpressGateway)
    },
    private val getZegoFrameSink: (ZegoCaptureGateway) -> RtcFrameSink? = ::ZegoRtcFrameSink,
    private val postDelayed: (Long, () -> Unit) -> Unit = { delay, action ->
        Handler(Looper.getMainLooper()).postDelayed(Runnable(action), delay)
    },
    private val captureLog: (String) -> Unit = {},
) {
    // NONE is a real target: applying it detaches the current binding and clears the frame
    // callback.
    internal enum class BoundSdk {
        NONE,
        AGORA,
        ZEGO,
    }

    // A new session is created for each handler installation. The capturing flag is written by the
    // ZEGO onStart/onStop callbacks and read in onFrame, so it is volatile.
    private class ZegoCaptureSession(
        val gateway: ZegoCaptureGateway,
    ) {
        @Volatile
        var capturing: Boolean = false
    }

    // onFrame compares a binding's source identity, generation, epoch and sdk with the values
    // captured in the frame callback, and drops any frame whose values differ.
    private data class Binding(
        val source: FaceBeautyFrameSource,
        val requestGeneration: Long,
        val rendererEpoch: Long,
        val sdk: BoundSdk,
        val sink: RtcFrameSink,
        val zegoGateway: ZegoCaptureGateway? = null,
    )

    // source and rendererEpoch start null; markPendingTarget fills them so finishRelease can tell
    // whether a released renderer was the one this request targeted.
    private data class PendingRequest(
        val generation: Long,
        val complete: (Result<Unit>) -> Unit,
        val source: FaceBeautyFrameSource? = null,
        val rendererEpoch: Long? = null,
    )

    // desiredSdk, requestGeneration, pendingRequest and closing are read and written inside
    // synchronized(stateLock).
    private val stateLock = Any()
    private var desiredSdk = BoundSdk.NONE
    // Raised by setBoundSdk and close. Queued work carries the value it saw and stops as soon as
    // that value is no longer current.
    private var requestGeneration = 0L
    private var activeBinding: Binding? = null
    private var pendingRequest: PendingRequest? = null
    @Volatile
    private var lifecycleSource: FaceBeautyFrameSource? = null
    private var closing = false
    @Volatile
    private var appliedRendererEpoch = 0L
    @Volatile
    private var releasedSource: FaceBeautyFrameSource? = null
    @Volatile
    private var releasedRendererEpoch = 0L
    @Volatile
    private var zegoSession: ZegoCaptureSession? = null
    @Volatile
    private var textureContextLive = false
    @Volatile
    private var textureContextGateway: ZegoCaptureGateway? = null
    @Volatile
    private var textureContextThread: Thread? = null
    @Volatile
    private var captureWindow: CaptureWindow? = null

    private class CaptureWindow(
        val armedAt: Long,
        val pushed: Long,
        val dropped: Long,
        val drops: LongArray,
    )

    internal val pushedFrames = AtomicLong()
    internal val droppedFrames = AtomicLong()
    internal val lastDropReason: String?
        get() = _lastDropReason
    @Volatile
    private var _lastDropReason: String? = null

    /**
     * Drops are counted per reason for the capture summaries; only a non-null
     * texture reaches the Agora/Zego sink.
     */
    private val dropReasons = arrayOf(
        "binding",
        "sdk-switch",
        "gateway-identity",
        "capture-latch",
        "null-texture",
    )
    // Indexed in parallel with dropReasons, so index i counts drops of dropReasons[i].
    private val dropsByReason = AtomicLongArray(dropReasons.size)

    // Replaces any pending request. The superseded callback receives a CancellationException, and
    // the new callback completes only once work carrying this generation finishes.
    fun setBoundSdk(
        target: BoundSdk,
        complete: (Result<Unit>) -> Unit,
    ) {
        // The non-local return yields null when closing. Otherwise the new generation is paired
        // with the request it displaces, read before pendingRequest is overwritten.
        val committed = synchronized(stateLock) {
            if (closing) return@synchronized null
            val generation = requestGeneration + 1L
            requestGeneration = generation
            val superseded = pendingRequest
            desiredSdk = target
            pendingRequest = PendingRequest(generation, complete)
            generation to superseded
        }
        if (committed == null) {
            complete(
                Result.failure(
                    IllegalStateException("FaceBeauty plugin is detached")
                )
            )
            return
        }

        // Invoked outside the lock so a caller's callback cannot run while stateLock is held.
        committed.second?.complete?.invoke(
            Result.failure(CancellationException("RTC binding superseded"))
        )
        // getEngine or callback installation may throw; the error completes only this generation.
        val source = try {
            getSource()
        } catch (t: Throwable) {
            this.complete(committed.first, Result.failure(t))
            return
        }
        schedule(
            source = source,
            generation = committed.first,
            requestedEpoch = null,
            zegoRetryCount = 0,
        )
    }

    // Reuses the current generation rather than creating a new one. It re-applies the current
    // desiredSdk and can complete a request that is still pending.
    fun attachIfNeeded() {
        val source = getSource()
        val generation = synchronized(stateLock) { requestGeneration }
        schedule(
            source = source,
            generation = generation,
            requestedEpoch = null,
            zegoRetryCount = 0,
        )
    }

    /**
     * Detaches this bridge's callbacks without disposing the shared EGL
     * lifecycle.
     */
    fun close() {
        // Raising the generation makes every posted schedule or applyOnRender task return at its
        // first check.
        val abandoned = synchronized(stateLock) {
            closing = true
            desiredSdk = BoundSdk.NONE
            // Invalidate queued apply work.
            requestGeneration += 1L
            pendingRequest.also { pendingRequest = null }
        }
        // The abandoned callback runs outside the lock, as in setBoundSdk.
        abandoned?.complete?.invoke(
            Result.failure(CancellationException("FaceBeauty plugin is detached"))
        )
        // The frame callback is removed on the render thread.
        detachCurrentRenderBinding()
        // Removes the ZEGO handler now, while the render-thread detach runs later.
        deactivateCaptureSession()
    }

    /**
     * Reopens this bridge after [close].
     */
    fun open() {
        // desiredSdk stays NONE after reopening, so nothing is bound until setBoundSdk is called
        // again.
        synchronized(stateLock) {
            closing = false
        }
    }

    // Returns null when there is no engine. The two lifecycle callbacks capture this exact source,
    // so a later source gets its own pair.
    private fun getSource(): FaceBeautyFrameSource? {
        val source = getEngine() ?: return null
        if (lifecycleSource !== source) {
            lifecycleSource = source
            // Install the lifecycle callbacks once per source.
            source.setRendererLifecycleCallbacks(
                { epoch ->
                    // A new renderer epoch clears the release marker of an older one.
                    if (releasedSource === source && releasedRendererEpoch != epoch) {
                        releasedSource = null
                        releasedRendererEpoch = 0L
                    }
                    // The created callback reschedules under whatever generation is current,
                    // pinning requestedEpoch to the new epoch.
                    val generation = synchronized(stateLock) { requestGeneration }
                    schedule(
                        source = source,
                        generation = generation,
                        requestedEpoch = epoch,
                        zegoRetryCount = 0,
                    )
                },
                { epoch ->
                    if (source.rendererEpoch() == epoch) {
                        releasedSource = source
                        releasedRendererEpoch = epoch
                        // The detach error is captured rather than thrown so that the texture
                        // reset and finishRelease still run.
                        val detachError = try {
                            detachRenderBinding(source, epoch)
                            null
                        } catch (t: Throwable) {
                            t
                        }
                        // The texture context is reset while the EGL context still exists.
                        resetTextureContextBeforeEglTeardown()
                        finishRelease(source, epoch, detachError)
                    }
                },
            )
        }
        return source
    }

    // Validation happens off the render thread. Every early exit completes the generation, except
    // epoch 0 with NONE while a binding is still recorded.
    private fun schedule(
        source: FaceBeautyFrameSource?,
        generation: Long,
        requestedEpoch: Long?,
        zegoRetryCount: Int,
    ) {
        val sdk = synchronized(stateLock) {
            // synchronized is inline, so this return leaves schedule itself: stale or closing work
            // completes nothing.
            if (closing || generation != requestGeneration) return
            desiredSdk
        }
        if (source == null) {
            complete(
                generation,
                if (sdk == BoundSdk.NONE) {
                    Result.success(Unit)
                } else {
                    Result.failure(
                        IllegalStateException("RTC renderer is unavailable")
                    )
                },
            )
            return
        }

        // A lifecycle callback passes its epoch; other callers read the current one.
        val epoch = requestedEpoch ?: source.rendererEpoch()
        markPendingTarget(
            generation = generation,
            source = source,
            rendererEpoch = epoch,
        )
        // Epoch 0 means no renderer. For example, NONE with appliedRendererEpoch 0 succeeds, and
        // AGORA fails. NONE with appliedRendererEpoch 5 completes nothing and stays pending until
        // a later callback or release settles it.
        if (epoch == 0L) {
            if (sdk != BoundSdk.NONE || appliedRendererEpoch == 0L) {
                complete(generation, unavailableResult(sdk, "RTC renderer is unavailable"))
            }
            return
        }
        // The requested epoch was overtaken by a newer renderer before this check.
        if (source.rendererEpoch() != epoch) {
            complete(generation, unavailableResult(sdk, "RTC renderer epoch changed"))
            return
        }
        if (
            sdk != BoundSdk.NONE &&
            releasedSource === source &&
            releasedRendererEpoch == epoch
        ) {
            complete(
                generation,
                Result.failure(
                    IllegalStateException("RTC renderer was released")
                ),
            )
            return
        }

        // All binding changes happen in one task on the render thread.
        val posted = try {
            source.postToRender {
                applyOnRender(
                    source = source,
                    appliedRendererEpoch = epoch,
                    generation = generation,
                    zegoRetryCount = zegoRetryCount,
                )
            }
        } catch (t: Throwable) {
            complete(generation, Result.failure(t))
            return
        }
        if (!posted) {
            complete(
                generation,
                unavailableResult(
                    sdk,
                    "RTC render task could not be posted",
                ),
            )
        }
    }

    // Runs on the render thread. It rechecks everything schedule checked, because the state may
    // have changed while the task was queued.
    private fun applyOnRender(
        source: FaceBeautyFrameSource,
        appliedRendererEpoch: Long,
        generation: Long,
        zegoRetryCount: Int,
    ) {
        val sdk = synchronized(stateLock) {
            if (closing || generation != requestGeneration) return
            // null marks an epoch mismatch, as distinct from a NONE target.
            if (source.rendererEpoch() != appliedRendererEpoch) null else desiredSdk
        }
        if (sdk == null) {
            complete(
                generation,
                Result.failure(
                    IllegalStateException("RTC renderer epoch changed")
                ),
            )
            return
        }
        if (
            releasedSource === source &&
            releasedRendererEpoch == appliedRendererEpoch &&
            sdk != BoundSdk.NONE
        ) {
            complete(
                generation,
                Result.failure(IllegalStateException("RTC renderer was released")),
            )
            return
        }

        // runCatching is inline, so the return below leaves applyOnRender without calling
        // complete; the request stays pending for the retry.
        val result: Result<Unit> = runCatching {
            if (sdk == BoundSdk.NONE) {
                detachRenderBinding(source, appliedRendererEpoch)
                return@runCatching
            }
            val zego = if (sdk == BoundSdk.ZEGO) getZegoGateway() else null
            if (sdk == BoundSdk.ZEGO && zego == null) {
                // The request stays pending until a retry binds or gives up.
                retryZegoBinding(
                    generation = generation,
                    retryCount = zegoRetryCount + 1,
                )
                return
            }

            val existing = activeBinding
            // A binding is reused only when all four identity fields match; otherwise a new sink
            // is created.
            val sameBinding =
                existing != null &&
                    existing.source === source &&
                    existing.requestGeneration == generation &&
                    existing.rendererEpoch == appliedRendererEpoch &&
                    existing.sdk == sdk
            // For ZEGO, a changed gateway object also forces a rebind, even with the same
            // generation and epoch.
            if (!sameBinding || (sdk == BoundSdk.ZEGO && existing?.zegoGateway != zego)) {
                // Drop any stale binding before committing the new one.
                detachRenderBinding(source, appliedRendererEpoch)
                val sink = when (sdk) {
                    BoundSdk.AGORA -> getAgoraFrameSink()
                    BoundSdk.ZEGO -> zego?.let(getZegoFrameSink)
                    BoundSdk.NONE -> null
                } ?: throw IllegalStateException("RTC frame sink is unavailable")
                activeBinding = Binding(
                    source = source,
                    requestGeneration = generation,
                    rendererEpoch = appliedRendererEpoch,
                    sdk = sdk,
                    sink = sink,
                    zegoGateway = zego,
                )
                // this is needed because the parameter shadows the field.
                this.appliedRendererEpoch = appliedRendererEpoch
                // Installs the capture handler on the gateway if it differs from the current
                // session's gateway.
                zego?.let { ensureZegoSession(it) }
            }

            // The callback is reinstalled on every successful apply, capturing this generation and
            // epoch for onFrame's checks.
            source.setVideoFrameCallback { data ->
                onFrame(
                    data = data,
                    generation = generation,
                    rendererEpoch = appliedRendererEpoch,
                    source = source,
                )
            }
        }
        result.onFailure {
            // Never leave a partially committed binding receiving frames.
            // Detach failures are ignored here.
            if (
                activeBinding?.source === source &&
                activeBinding?.requestGeneration == generation
            ) {
                runCatching {
                    detachRenderBinding(source, appliedRendererEpoch)
                }
            }
        }
        complete(generation, result)
    }

    // Polls for the ZEGO engine. Because retryCount exceeds maxZegoEngineRetries only on the 21st
    // attempt, up to 20 delayed reschedules of 100 ms each (about 2 s) run before the request
    // fails.
    private fun retryZegoBinding(
        generation: Long,
        retryCount: Int,
    ) {
        if (retryCount > maxZegoEngineRetries) {
            complete(
                generation,
                Result.failure(IllegalStateException("ZEGO engine is unavailable")),
            )
            return
        }
        try {
            postDelayed(zegoEngineRetryDelayMs) {
                // The next epoch-guarded render turn rechecks the current source
                // and epoch before committing a ZEGO binding.
                schedule(
                    source = getSource(),
                    generation = generation,
                    requestedEpoch = null,
                    zegoRetryCount = retryCount,
                )
            }
        } catch (t: Throwable) {
            complete(generation, Result.failure(t))
        }
    }

    // Does nothing when a session for an equal gateway is already installed.
    private fun ensureZegoSession(gateway: ZegoCaptureGateway) {
        val existing = zegoSession
        if (existing != null && existing.gateway == gateway) return
        // Clear the old capture gate before its handler is replaced.
        existing?.let { deactivateCaptureSession() }
        val session = ZegoCaptureSession(gateway)
        gateway.setCustomVideoCaptureHandler(createZegoHandler(session))
        zegoSession = session
        captureLog("event=handlerInstall gateway=${gatewayTag(gateway)}")
        // If close raced with this install, remove the handler immediately.
        val closeRaced = synchronized(stateLock) { closing }
        if (closeRaced) deactivateCaptureSession()
    }

    // Both callbacks compare zegoSession by identity, so only the handler of the current session
    // changes state.
    private fun createZegoHandler(
        session: ZegoCaptureSession,
    ): IZegoCustomVideoCaptureHandler =
        object : IZegoCustomVideoCaptureHandler() {
            override fun onStart(channel: ZegoPublishChannel) {
                // Ignore a late callback from a replaced/closed session.
                if (zegoSession !== session) return
                session.capturing = true
                // Per-reason drop counts at arm time become the histogram baseline for the next
                // summary.
                val baseline = LongArray(dropReasons.size) { index -> dropsByReason.get(index) }
                captureWindow = CaptureWindow(
                    armedAt = System.currentTimeMillis(),
                    pushed = pushedFrames.get(),
                    dropped = droppedFrames.get(),
                    drops = baseline,
                )
                captureLog("event=arm gateway=${gatewayTag(session.gateway)}")
                try {
                    // Published frames are rotated by 180 degrees.
                    session.gateway.setCustomVideoCaptureRotation(180, channel)
                } catch (_: Throwable) {
                    // Rotation failures are ignored.
                }
            }

            override fun onStop(channel: ZegoPublishChannel) {
                if (zegoSession !== session) return
                session.capturing = false
                // After capture stops, the texture context is no longer treated as live, so a
                // later release skips resetTextureContext.
                clearTextureContextRegistration()
                captureLog(captureSummary("disarm"))
            }
        }

    // Clearing zegoSession first makes any callback from the removed handler a no-op.
    private fun deactivateCaptureSession() {
        val session = zegoSession ?: return
        zegoSession = null
        session.capturing = false
        captureLog(captureSummary("sessionEnd gateway=${gatewayTag(session.gateway)}"))
        try {
            session.gateway.setCustomVideoCaptureHandler(null)
        } catch (_: Throwable) {
            // ZEGO engine may already be destroyed.
        }
    }

    // Checks run from cheapest to most specific. Each rejection increments the total and the
    // reason bucket and returns before anything is pushed.
    private fun onFrame(
        data: FURenderOutputData,
        generation: Long,
        rendererEpoch: Long,
        source: FaceBeautyFrameSource,
    ) {
        val binding = activeBinding
        if (
            binding == null ||
            binding.source !== source ||
            binding.requestGeneration != generation ||
            binding.rendererEpoch != rendererEpoch ||
            source.rendererEpoch() != rendererEpoch
        ) {
            recordDrop("binding")
            return
        }
        // A closed bridge or a newer generation reads as NONE, so every frame is dropped as
        // sdk-switch until the binding is replaced.
        val desired = synchronized(stateLock) {
            if (closing || generation != requestGeneration) BoundSdk.NONE else desiredSdk
        }
        if (desired != binding.sdk) {
            recordDrop("sdk-switch")
            return
        }
        if (binding.sdk == BoundSdk.ZEGO) {
            // A different engine gateway triggers a reschedule under this generation and epoch,
            // which rebinds on a later render turn. The current frame is dropped.
            if (binding.zegoGateway != getZegoGateway()) {
                schedule(source, generation, rendererEpoch, 0)
                recordDrop("gateway-identity")
                return
            }
            val session = zegoSession
            // ZEGO frames are pushed only between onStart and onStop of the current session.
            if (session == null || !session.capturing) {
                recordDrop("capture-latch")
                return
            }
        }
        val texture = data.getTexture()
        if (texture == null) {
            recordDrop("null-texture")
            return
        }
        val pushed = binding.sink.pushTextureFrame(
            texture.texId,
            texture.width,
            texture.height,
            0,
            if (binding.sdk == BoundSdk.AGORA) EGL14.eglGetCurrentContext() else null,
            true,
        )
        if (pushed) {
            // The registration is only made after a ZEGO sink accepts a frame, which marks the
            // texture context as live on this thread.
            if (binding.sdk == BoundSdk.ZEGO) {
                binding.zegoGateway?.let {
                    textureContextGateway = it
                    textureContextThread = Thread.currentThread()
                    textureContextLive = true
                }
            }
            pushedFrames.incrementAndGet()
        }
    }

    // Identifies a gateway in the logs by its hash code in hex.
    private fun gatewayTag(gateway: ZegoCaptureGateway): String =
        Integer.toHexString(gateway.hashCode())

    // A reason not in dropReasons still raises the total and lastDropReason, but no histogram
    // bucket.
    private fun recordDrop(reason: String) {
        droppedFrames.incrementAndGet()
        _lastDropReason = reason
        val index = dropReasons.indexOf(reason)
        if (index >= 0) dropsByReason.incrementAndGet(index)
    }

    // Without a window every baseline equals the live value, so all counts are 0 and windowMs is
    // 0. With armed pushed=100 and a live count of 130, pushed=30.
    private fun captureSummary(event: String): String {
        val window = captureWindow
        val windowMs = window?.let { System.currentTimeMillis() - it.armedAt } ?: 0L
        val pushed = pushedFrames.get() - (window?.pushed ?: pushedFrames.get())
        val dropped = droppedFrames.get() - (window?.dropped ?: droppedFrames.get())
        val histogram = buildString {
            for (index in dropReasons.indices) {
                val delta = dropsByReason.get(index) -
                    (window?.drops?.get(index) ?: dropsByReason.get(index))
                // Reasons with no new drops are left out; an empty histogram prints as none.
                if (delta <= 0L) continue
                if (isNotEmpty()) append(',')
                append(dropReasons[index]).append('=').append(delta)
            }
        }.ifEmpty { "none" }
        return "event=$event windowMs=$windowMs pushed=$pushed dropped=$dropped droppedBy=$histogram"
    }

    /**
     * Resets the ZEGO texture context before the EGL context is torn down,
     * but only on the thread that pushed the frames.
     */
    private fun resetTextureContextBeforeEglTeardown() {
        val gateway = textureContextGateway
        if (!textureContextLive || gateway == null) return
        val tag = gatewayTag(gateway)
        try {
            // Reset is attempted only on the thread that made the pushes. On any other thread it
            // is logged as skipped.
            if (Thread.currentThread() !== textureContextThread) {
                captureLog("event=resetTextureContext gateway=$tag ok=0 reason=thread")
            } else {
                gateway.resetTextureContext(ZegoPublishChannel.MAIN)
                captureLog("event=resetTextureContext gateway=$tag ok=1")
            }
        } catch (_: Throwable) {
            captureLog("event=resetTextureContext gateway=$tag ok=0 reason=throwable")
        } finally {
            // The registration is cleared whether the reset succeeded, was skipped or threw.
            clearTextureContextRegistration()
        }
    }

    private fun clearTextureContextRegistration() {
        textureContextLive = false
        textureContextGateway = null
        textureContextThread = null
    }

    // Decides how a renderer release settles the pending request. A request aimed at some other
    // source or epoch is left pending.
    private fun finishRelease(
        source: FaceBeautyFrameSource,
        rendererEpoch: Long,
        detachError: Throwable?,
    ) {
        val completion = synchronized(stateLock) {
            val pending = pendingRequest ?: return@synchronized null
            if (detachError != null) {
                // A detach error belongs to the request if it targets NONE or targets exactly the
                // released source and epoch; otherwise the error is discarded.
                val ownsReleasedRenderer =
                    desiredSdk == BoundSdk.NONE ||
                        (pending.source === source &&
                            pending.rendererEpoch == rendererEpoch)
                if (ownsReleasedRenderer) {
                    return@synchronized pending.generation to Result.failure<Unit>(detachError)
                }
            }
            // A request that targets a different source stays pending.
            if (desiredSdk == BoundSdk.NONE && activeBinding == null) {
                pending.generation to Result.success(Unit)
            } else if (
                pending.source === source &&
                pending.rendererEpoch == rendererEpoch
            ) {
                pending.generation to Result.failure(
                    IllegalStateException("RTC renderer was released"),
                )
            } else {
                null
            }
        }
        completion?.let { (generation, result) ->
            complete(generation, result)
        }
    }

    // Records the target only if the request is still the one for this generation, so a stale
    // schedule cannot overwrite a newer request's target.
    private fun markPendingTarget(
        generation: Long,
        source: FaceBeautyFrameSource,
        rendererEpoch: Long,
    ) {
        synchronized(stateLock) {
            val pending = pendingRequest
            if (pending != null && pending.generation == generation) {
                pendingRequest = pending.copy(
                    source = source,
                    rendererEpoch = rendererEpoch,
                )
            }
        }
    }

    // With epoch 0 there is no renderer and nothing is posted. The task rechecks the epoch because
    // it may change before it runs.
    private fun detachCurrentRenderBinding() {
        val source = getEngine() ?: return
        val epoch = source.rendererEpoch()
        if (epoch != 0L) {
            source.postToRender {
                if (source.rendererEpoch() == epoch) {
                    detachRenderBinding(source, epoch)
                }
            }
        }
    }

    // Returns without change only when a binding exists for another source or epoch. With no
    // binding at all, the frame callback is still cleared.
    private fun detachRenderBinding(
        source: FaceBeautyFrameSource,
        rendererEpoch: Long,
    ) {
        val binding = activeBinding
        if (binding != null && (binding.source !== source || binding.rendererEpoch != rendererEpoch)) {
            return
        }
        activeBinding = null
        appliedRendererEpoch = 0L
        source.setVideoFrameCallback(null)
        binding?.let {
            captureLog("event=detachBinding epoch=$rendererEpoch sdk=${it.sdk}")
        }
    }

    // Claims and clears the pending request only when the generation matches, so each callback
    // fires at most once. It is invoked outside the lock.
    private fun complete(
        generation: Long,
        result: Result<Unit>,
    ) {
        val completion = synchronized(stateLock) {
            pendingRequest?.takeIf { it.generation == generation }?.also {
                pendingRequest = null
            }
        }
        completion?.complete?.invoke(result)
    }

    // Reports success for NONE when nothing is bound, because there is nothing left to detach.
    // Otherwise the message becomes the failure.
    private fun unavailableResult(sdk: BoundSdk, message: String): Result<Unit> {
        return if (sdk == BoundSdk.NONE && appliedRendererEpoch == 0L) {
            Result.success(Unit)
        } else {
            Result.failure(IllegalStateException(message))
        }
    }

    // At most 20 retries, 100 ms apart.
    private companion object {
        const val maxZegoEngineRetries = 20
        const val zegoEngineRetryDelayMs = 100L
    }
}
