/*
 * Takes each rendered frame on the thread that owns the current EGL context and passes it to
 * evidence sampling, a single still photo, and either the active call recording session or a
 * standalone video recorder. Public request methods queue their checks through postToRender; if
 * that returns false, the request fails straight away, and results are posted to mainHandler.
 * Evidence state is kept under evidenceLock, while photos use an AtomicReference slot and
 * per-request flags so that the first settlement of a request wins. Call sessions are tracked in
 * callSessions; callSession is the one that receives frames, and the futures in callEncoders make
 * each new encoder wait until earlier encoders are released. release() fails pending work,
 * finishes sessions and releases the recorder, then runs its callback once every session has
 * finished and the render-side teardown is done.
 */
package com.evvemex.beauty.texture.output

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.opengl.EGL14
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import com.evvemex.beauty.FaceBeautyCallRecordingSessionRequest
import com.evvemex.beauty.FaceBeautyCallRecordingWindowResult
import com.evvemex.beauty.FaceBeautyCameraState
import com.evvemex.beauty.FaceBeautyEvidenceSample
import com.evvemex.beauty.texture.model.RenderFrameMetadata
import com.evvemex.beauty.texture.output.audio.RtcPcmSource
import com.faceunity.core.entity.FURenderOutputData
import com.faceunity.core.faceunity.FUAIKit
import java.io.File
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** Routes rendered frames to photo, evidence and recording capture. */
class RecordingCoordinator(
    private val appContext: Context,
    private val mainHandler: Handler,
    private val postToRender: (() -> Unit) -> Boolean,
    private val onWindowResult: (FaceBeautyCallRecordingWindowResult, (Boolean) -> Unit) -> Unit,
) {

    /**
     * Shared by photo and evidence capture to read back textures and build bitmaps; its GPU
     * resources are freed only by releaseRenderResources.
     */
    private val photoCaptureExporter = PhotoCaptureExporter()

    /**
     * Every started call session by id, in start order; an entry is removed only in finishSession,
     * inside a main-handler post after the session reports it has finished.
     */
    private val callSessions = linkedMapOf<String, CallRecordingSession>()
    /**
     * The single session whose frames onOutput submits; quiesce, finish or release clears it,
     * while the session can stay in callSessions.
     */
    @Volatile private var callSession: CallRecordingSession? = null

    /**
     * Set on the render thread by startRecording; the recorder itself is created lazily by the
     * first frame with a positive size.
     */
    @Volatile private var recordingRequest: RecordingRequest? = null
    @Volatile private var videoRecorder: EglVideoRecorder? = null
    /**
     * Increases when a recorder is created and again when a released recorder is cleared, so
     * finishRecorder can tell whether a callback belongs to the current recorder.
     */
    @Volatile private var recordingGeneration = 0L
    /**
     * True while release's render task waits for a recorder; during that time onOutput creates no
     * recorder and new requests are refused.
     */
    @Volatile private var releasing = false

    private val evidenceLock = Any()
    /**
     * Accepted by captureEvidenceSample but not yet picked up by a frame.
     */
    private var pendingEvidenceRequest: EvidenceRequest? = null
    /**
     * Picked up by onOutput and still being captured or saved; a new sample is refused while this
     * or the pending slot is set.
     */
    private var activeEvidenceRequest: EvidenceRequest? = null
    /**
     * Highest request id cancelled so far. A capture whose render task runs after its own
     * cancellation is rejected here, for example cancel(7) followed by the queued task for 7.
     */
    private var evidenceCancelThrough = 0
    /**
     * Evidence is accepted only while this is STARTING or STREAMING; it is written under
     * evidenceLock.
     */
    private var latestCameraState = FaceBeautyCameraState.STOPPED

    /**
     * At most one photo in flight; takePhoto sets it by compare-and-set and finish clears it only
     * if it still holds the same request.
     */
    private val photoRequest = AtomicReference<PhotoRequest?>(null)

    /**
     * Each call encoder maps to a future that the session's release callback completes;
     * createCallEncoder makes a new encoder wait for all of them.
     */
    private val callEncoders = ConcurrentHashMap<EglRecordingEncoder, CompletableFuture<Unit>>()

    fun onOutput(output: FURenderOutputData, metadata: RenderFrameMetadata) {
        // Frames without a texture are dropped for every consumer.
        val frame = output.texture ?: return
        // Moving the request from pending to active under the lock lets only one frame capture it.
        val evidenceRequest = synchronized(evidenceLock) {
            pendingEvidenceRequest?.also { request ->
                pendingEvidenceRequest = null
                activeEvidenceRequest = request
            }
        }
        if (evidenceRequest != null) {
            captureEvidence(frame.texId, metadata, evidenceRequest)
        }
        // The request stays in the slot until it finishes, so the started flag keeps later frames
        // from capturing it again.
        photoRequest.get()?.takeIf { it.started.compareAndSet(false, true) }?.let { request ->
            capturePhoto(frame.texId, metadata, request)
        }
        val localRecordingRequest = recordingRequest
        val localCallSession = callSession
        // A call session takes precedence; startCallRecordingSession and startRecording each
        // refuse while the other kind of recording is active, so normally only one branch applies.
        when {
            localCallSession != null -> {
                // Zero-sized frames are not passed to the session.
                if (frame.width > 0 && frame.height > 0) localCallSession.submitFrame(
                    frame.width,
                    frame.height,
                    frame.texId,
                    metadata.texMatrix,
                    metadata.previewSpec.mvpMatrix,
                )
            }
            localRecordingRequest != null -> {
                val localRecorder = videoRecorder
                when {
                    // Once a recorder exists, every frame goes to it until finishRecorder or
                    // release clears videoRecorder.
                    localRecorder != null -> localRecorder.frameAvailable(
                        frame.texId,
                        metadata.texMatrix,
                        metadata.previewSpec.mvpMatrix,
                    )
                    // The first usable frame after startRecording creates the recorder at that
                    // frame's size, using the current EGL context as the shared input context.
                    !releasing && frame.width > 0 && frame.height > 0 -> {
                        // The generation is captured so the completion callbacks can check later
                        // whether this recorder is still the current one.
                        val generation = ++recordingGeneration
                        // The completion lambdas read createdRecorder only when they run, so it is
                        // assigned right after construction and before start.
                        lateinit var createdRecorder: EglVideoRecorder
                        val recorder = EglVideoRecorder(
                            requireNotNull(EGL14.eglGetCurrentContext()),
                            localRecordingRequest.sessionId,
                            postToRender,
                            localRecordingRequest.outputPath,
                            { path ->
                                finishRecorder(generation, createdRecorder) {
                                    localRecordingRequest.callback(Result.success(path))
                                }
                            },
                            { error ->
                                finishRecorder(generation, createdRecorder) {
                                    localRecordingRequest.callback(Result.failure(IllegalStateException(error)))
                                }
                            },
                        )
                        createdRecorder = recorder
                        videoRecorder = recorder
                        // The triggering frame is also encoded, so the recording starts with it.
                        recorder.start(frame.width, frame.height)
                        recorder.frameAvailable(
                            frame.texId,
                            metadata.texMatrix,
                            metadata.previewSpec.mvpMatrix,
                        )
                    }
                }
            }
        }
    }

    /**
     * Validation runs on the render thread under evidenceLock, so it is ordered with onOutput and
     * cancellation; the actual capture happens on the next frame.
     */
    fun captureEvidenceSample(
        requestId: Int,
        outputPath: String,
        watermarkLines: List<String>,
        callback: (Result<FaceBeautyEvidenceSample>) -> Unit,
    ) {
        val request = EvidenceRequest(requestId, outputPath, watermarkLines, callback)
        if (!onRender {
            // Checks run in order: released, cancelled, busy, then camera state. Only a
            // cancellation leaves releasedRequest false.
            val rejected: Result<FaceBeautyEvidenceSample>? = synchronized(evidenceLock) {
                when {
                    releasing -> evidenceFailure("Evidence capture released", releasedRequest = true)
                    requestId <= evidenceCancelThrough -> evidenceFailure("Evidence capture cancelled")
                    pendingEvidenceRequest != null || activeEvidenceRequest != null ->
                        evidenceFailure("Evidence capture is busy", releasedRequest = true)
                    latestCameraState != FaceBeautyCameraState.STARTING &&
                        latestCameraState != FaceBeautyCameraState.STREAMING ->
                        evidenceFailure(
                            "Evidence capture interrupted: ${latestCameraState.name.lowercase()}",
                            releasedRequest = true,
                        )
                    else -> {
                        pendingEvidenceRequest = request
                        null
                    }
                }
            }
            // Rejections are posted to the main handler like successful results, so callbacks
            // always arrive there.
            rejected?.let { result -> mainHandler.post { callback(result) } }
        }
        ) mainHandler.post {
            callback(evidenceFailure("Evidence capture unavailable", releasedRequest = true))
        }
    }

    /**
     * Cancellation settles the matching pending or active request. If an active capture later
     * finishes on photoExecutor, its finishEvidenceRequest returns false and the saved file is
     * deleted.
     */
    fun cancelEvidenceSample(requestId: Int) {
        val cancelled = synchronized(evidenceLock) {
            // The cancel mark only moves upward, so cancelling 5 after 9 still rejects 9.
            if (requestId > evidenceCancelThrough) evidenceCancelThrough = requestId
            buildList {
                pendingEvidenceRequest?.takeIf { it.requestId == requestId }
                    ?.let { request ->
                        settleEvidenceLocked(request, evidenceFailure("Evidence capture cancelled"))
                            ?.let(::add)
                    }
                activeEvidenceRequest?.takeIf { it.requestId == requestId }
                    ?.let { request ->
                        settleEvidenceLocked(request, evidenceFailure("Evidence capture cancelled"))
                            ?.let(::add)
                    }
            }
        }
        deliverEvidence(cancelled)
    }

    /**
     * The photo is not captured here; it is taken by the next onOutput, which sees the slot set.
     */
    fun takePhoto(requestId: Long, callback: (Result<String?>) -> Unit) {
        val request = PhotoRequest(requestId, callback)
        if (!photoRequest.compareAndSet(null, request)) {
            // When another photo is active, this callback runs synchronously on the caller's
            // thread instead of being posted.
            callback(Result.failure(IllegalStateException("Photo capture is already active")))
            return
        }
        if (!onRender {
            // The render task only checks for release; if the post fails, the request is failed
            // directly.
            if (releasing) {
                request.finish(Result.failure(IllegalStateException("Photo capture released")))
            }
        }
        ) request.finish(Result.failure(IllegalStateException("Photo capture unavailable")))
    }

    /**
     * Cancelling completes with a null path. A save that finishes later then loses the finish
     * race, and its file is deleted.
     */
    fun cancelPhoto(requestId: Long) {
        photoRequest.get()?.takeIf { it.requestId == requestId }?.finish(Result.success(null))
    }

    fun startRecording(requestId: Long, callback: (Result<String>) -> Unit) {
        // The session id comes from requestId, so stopRecording with the same id matches it; each
        // recording gets a new file under the cache directory.
        val request = RecordingRequest(
            sessionId = "beauty_$requestId",
            outputPath = File(appContext.cacheDir, "face_beauty/video_${UUID.randomUUID()}.mp4").absolutePath,
            callback = callback,
        )
        startRecording(request)
    }

    fun stopRecording(requestId: Long) {
        // A stop for a different or unknown id is ignored; only a refused post throws.
        if (!onRender {
            if (recordingRequest?.sessionId == "beauty_$requestId") stopRecordingOnRender()
        }
        ) error("Recording is not active")
    }

    fun onCameraStateChanged(state: FaceBeautyCameraState) {
        // Photo and evidence requests are failed only for states that evidenceCaptureInterrupted
        // reports as interrupting.
        val interrupted = RecordingCoordinatorKt.evidenceCaptureInterrupted(state)
        if (interrupted) {
            photoRequest.get()?.finish(
                Result.failure(IllegalStateException("Photo capture interrupted: ${state.name.lowercase()}")),
            )
        }
        val interruptedPendingEvidence = synchronized(evidenceLock) {
            // The state is stored even when it is not interrupting, so later evidence requests
            // check against it.
            latestCameraState = state
            // synchronized is inline, so this returns from onCameraStateChanged itself and skips
            // delivery.
            if (!interrupted) return
            buildList {
                pendingEvidenceRequest?.let { request ->
                    settleEvidenceLocked(
                        request,
                        evidenceFailure("Evidence capture interrupted: ${state.name.lowercase()}"),
                    )?.let(::add)
                }
                activeEvidenceRequest?.let { request ->
                    settleEvidenceLocked(
                        request,
                        evidenceFailure("Evidence capture interrupted: ${state.name.lowercase()}"),
                    )?.let(::add)
                }
            }
        }
        deliverEvidence(interruptedPendingEvidence)
    }

    /**
     * Throws if a standalone recording, another exclusive session or a release is in progress.
     */
    fun startCallRecordingSession(request: FaceBeautyCallRecordingSessionRequest) {
        if (releasing || callSession != null || recordingRequest != null || videoRecorder != null) {
            error("Recording is already active")
        }
        // One start timestamp is shared by the session and every encoder it creates, so their
        // timelines line up.
        val sessionStartNanos = SystemClock.elapsedRealtimeNanos()
        val session = CallRecordingSession(
            request.sessionId,
            request.windows,
            sessionStartNanos,
            mainHandler,
            onWindowResult,
            { output -> createCallEncoder(request, sessionStartNanos, output) },
            { encoder -> callEncoders.remove(encoder)?.complete(Unit) },
        )
        callSessions[session.sessionId] = session
        callSession = session
    }

    /**
     * An unknown session id succeeds with no effect.
     */
    fun quiesceCallRecordingInputs(
        sessionId: String,
        callback: (Result<Unit>) -> Unit,
    ) {
        quiesceSession(callSessions[sessionId], callback)
    }

    /**
     * All quiesce callbacks are posted to the main handler, so the countdown runs on one thread.
     * With three sessions, the callback fires after the third reports.
     */
    fun quiesceAllCallRecordingInputs(callback: (Result<Unit>) -> Unit) {
        val sessions = callSessions.values.toList()
        // With no sessions, the callback runs synchronously instead of being posted.
        if (sessions.isEmpty()) {
            callback(Result.success(Unit))
            return
        }
        var waiting = sessions.size
        sessions.forEach { session ->
            quiesceSession(session) {
                if (--waiting == 0) callback(Result.success(Unit))
            }
        }
    }

    fun closeCallRecordingDelivery() {
        // Iterates over a copy, so closing delivery cannot disturb the map during iteration.
        callSessions.values.toList().forEach(CallRecordingSession::closeDelivery)
    }

    fun finishCallRecordingSession(
        sessionId: String,
        callback: (Result<Unit>) -> Unit,
    ) {
        val session = callSessions[sessionId]
        // An id that is already finished or unknown still gets a posted success.
        if (session == null) {
            mainHandler.post { callback(Result.success(Unit)) }
            return
        }
        finishSession(session) {
            callback(Result.success(Unit))
        }
    }

    /**
     * The callback runs only after every session snapshotted here has finished physically and the
     * render-side teardown has posted its completion.
     */
    fun release(callback: (() -> Unit)? = null) {
        // The snapshot is taken before finishSession can remove entries from the map.
        val sessions = callSessions.values.toList()
        val exclusiveSession = callSession
        callSession = null
        exclusiveSession?.let(::finishSession)
        // remaining and rendererTornDown change only inside main-handler posts, so
        // finishIfComplete sees consistent values. With two sessions, the callback waits for both
        // posts plus finishTearDown.
        var remaining = sessions.size
        var rendererTornDown = false
        val finishIfComplete: () -> Unit = {
            if (rendererTornDown && remaining == 0) callback?.invoke()
        }
        sessions.forEach { session ->
            session.finishPhysical {
                mainHandler.post {
                    remaining -= 1
                    finishIfComplete()
                }
            }
        }
        val finishTearDown = {
            rendererTornDown = true
            finishIfComplete()
        }
        // The photo fails immediately on the caller's thread, without waiting for the render
        // thread.
        photoRequest.get()?.finish(Result.failure(IllegalStateException("Photo capture released")))
        if (!onRender {
                val activeRecorder = videoRecorder
                // A second release that arrives while one is in progress waits for the same
                // recorder release instead of repeating the teardown.
                if (releasing) {
                    if (activeRecorder == null) mainHandler.post { finishTearDown() }
                    else activeRecorder.release { mainHandler.post { finishTearDown() } }
                    return@onRender
                }
                releasing = true
                val evidenceReleases = synchronized(evidenceLock) {
                    buildList {
                        pendingEvidenceRequest?.let { request ->
                            settleEvidenceLocked(request, evidenceFailure("Evidence capture released"))?.let(::add)
                        }
                        activeEvidenceRequest?.let { request ->
                            settleEvidenceLocked(request, evidenceFailure("Evidence capture released"))?.let(::add)
                        }
                    }
                }
                deliverEvidence(evidenceReleases)
                // The request is dropped before the recorder is released, so onOutput stops
                // creating or feeding a recorder.
                val pendingRecording = recordingRequest
                recordingRequest = null
                // Without a recorder no frame was ever recorded, so the pending recording gets an
                // error and the teardown finishes at once.
                if (activeRecorder == null) {
                    releasing = false
                    pendingRecording?.let { request -> dispatchError("Recording stop failed: no frame was recorded", request) }
                    mainHandler.post { finishTearDown() }
                    return@onRender
                }
                activeRecorder.release {
                    mainHandler.post {
                        // The recorder is cleared only if no newer one replaced it; the generation
                        // bump makes callbacks from the old recorder count as stale.
                        if (videoRecorder === activeRecorder) {
                            videoRecorder = null
                            recordingGeneration += 1
                        }
                        releasing = false
                        finishTearDown()
                    }
                }
            }
        ) mainHandler.post { finishTearDown() }
    }

    fun releaseRenderResources() {
        photoCaptureExporter.release()
    }

    /**
     * Runs on the render thread, because the pixel readback needs the frame's texture; encoding
     * and saving move to photoExecutor.
     */
    private fun captureEvidence(frameTexture: Int, metadata: RenderFrameMetadata, request: EvidenceRequest) {
        // The request may have been cancelled or interrupted between the handoff in onOutput and
        // this call.
        if (request.completed.get()) return
        // A null result means the tracking query threw an exception, which is reported as a
        // failure.
        val tracking = runCatching { FUAIKit.getInstance().isTracking() }.getOrNull()
        if (tracking == null) {
            finishEvidenceRequest(request, evidenceFailure("Face tracking unavailable"))
            return
        }
        // A positive tracking value is reported as a face being present, and no image is saved.
        if (tracking > 0) {
            finishEvidenceRequest(
                request,
                Result.success(FaceBeautyEvidenceSample(facePresent = true, outputPath = null, failureMessage = null)),
            )
            return
        }
        val readback = photoCaptureExporter.readPixels(frameTexture, metadata.texMatrix, metadata.photoSpec)
        if (readback == null) {
            finishEvidenceRequest(
                request,
                Result.success(FaceBeautyEvidenceSample(false, null, "Evidence frame unavailable")),
            )
            return
        }
        try {
            photoExecutor.execute {
                var savedPath: String? = null
                try {
                    val source = photoCaptureExporter.createBitmap(readback)
                    // A mutable ARGB_8888 copy is needed because drawWatermark draws on it with a
                    // Canvas; the source is recycled right away.
                    val bitmap = source.copy(Bitmap.Config.ARGB_8888, true)
                    if (!source.isRecycled) source.recycle()
                    if (bitmap == null) {
                        finishEvidenceRequest(
                            request,
                            Result.success(FaceBeautyEvidenceSample(false, null, "Evidence frame save failed")),
                        )
                        return@execute
                    }
                    try {
                        drawWatermark(bitmap, request.watermarkLines)
                        savedPath = bitmap.saveBitmap(File(request.outputPath))
                        // If another path has already settled the request, for example a cancel,
                        // the file just saved is deleted so no orphan remains.
                        if (!finishEvidenceRequest(
                                request,
                                Result.success(
                                    FaceBeautyEvidenceSample(
                                        facePresent = false,
                                        outputPath = savedPath,
                                        failureMessage = if (savedPath == null) "Evidence frame save failed" else null,
                                    ),
                                ),
                            ) && savedPath != null
                        ) {
                            deleteFileQuietly(savedPath)
                        }
                    } finally {
                        if (!bitmap.isRecycled) bitmap.recycle()
                    }
                } catch (error: Throwable) {
                    // savedPath is set here only if the failure came after the save, so only then
                    // is there a file to delete.
                    if (!finishEvidenceRequest(
                            request,
                            Result.success(
                                FaceBeautyEvidenceSample(
                                    false,
                                    null,
                                    "Evidence capture failed: ${error.message}",
                                ),
                            ),
                        )
                    ) savedPath?.let(::deleteFileQuietly)
                }
            }
        } catch (_: RejectedExecutionException) {
            finishEvidenceRequest(
                request,
                Result.success(FaceBeautyEvidenceSample(false, null, "Evidence capture queue is full")),
            )
        }
    }

    /**
     * Returns true only when this call was the one that settled the request; the callers use this
     * to decide whether to keep a saved file.
     */
    private fun finishEvidenceRequest(request: EvidenceRequest, value: Result<FaceBeautyEvidenceSample>): Boolean {
        val decision = synchronized(evidenceLock) { settleEvidenceLocked(request, value) }
        deliverEvidence(listOfNotNull(decision))
        return decision != null
    }

    /**
     * The caller must hold evidenceLock. The completed flag makes the first settlement win, and
     * the slots are cleared by identity, so a newer request is never cleared by mistake.
     */
    private fun settleEvidenceLocked(
        request: EvidenceRequest,
        value: Result<FaceBeautyEvidenceSample>,
    ): EvidenceDecision? {
        if (!request.completed.compareAndSet(false, true)) return null
        if (pendingEvidenceRequest === request) pendingEvidenceRequest = null
        if (activeEvidenceRequest === request) activeEvidenceRequest = null
        return EvidenceDecision(request, value)
    }

    /**
     * Callbacks are posted after the lock is released, so a callback never runs while holding
     * evidenceLock.
     */
    private fun deliverEvidence(decisions: List<EvidenceDecision>) {
        decisions.forEach { decision ->
            mainHandler.post { decision.request.callback(decision.result) }
        }
    }

    /**
     * Failures are delivered as successful results that carry a failureMessage, not as
     * Result.failure.
     */
    private fun evidenceFailure(
        message: String,
        releasedRequest: Boolean = false,
    ): Result<FaceBeautyEvidenceSample> = Result.success(
        FaceBeautyEvidenceSample(
            failureMessage = message,
            releasedRequest = releasedRequest,
        ),
    )

    /**
     * Reads pixels on the render thread, then saves on photoExecutor; a RejectedExecutionException
     * from execute is caught by the outer catch.
     */
    private fun capturePhoto(frameTexture: Int, metadata: RenderFrameMetadata, request: PhotoRequest) {
        if (request.completed.get()) return
        try {
            val readback = photoCaptureExporter.readPixels(frameTexture, metadata.texMatrix, metadata.photoSpec)
                ?: return request.finish(Result.failure(IllegalStateException("Photo frame unavailable")))
            photoExecutor.execute {
                try {
                    val bitmap = photoCaptureExporter.createBitmap(readback)
                    // The bitmap is recycled whether or not the save succeeds.
                    val path = try {
                        bitmap.saveBitmapToCache()
                    } finally {
                        if (!bitmap.isRecycled) bitmap.recycle()
                    }
                    if (path == null) {
                        request.finish(Result.failure(IllegalStateException("Photo frame save failed")))
                    } else {
                        // If the request was cancelled in the meantime, finish deletes this path
                        // instead of delivering it.
                        request.finish(Result.success(path))
                    }
                } catch (error: Throwable) {
                    request.finish(Result.failure(error))
                }
            }
        } catch (error: Throwable) {
            request.finish(Result.failure(error))
        }
    }

    /**
     * Only records the request; the recorder is created by the next frame in onOutput.
     */
    private fun startRecording(request: RecordingRequest) {
        if (!onRender {
            if (isRecordingActive()) {
                dispatchError("Recording is already active", request)
            } else {
                recordingRequest = request
            }
        }
        ) dispatchError("Recording unavailable", request)
    }

    /**
     * With a recorder, completion arrives later through its path or error callbacks, which go
     * through finishRecorder.
     */
    private fun stopRecordingOnRender() {
        val request = recordingRequest ?: return
        val recorder = videoRecorder
        if (recorder != null) {
            recorder.stop()
        } else {
            recordingRequest = null
            dispatchError("Recording stop failed: no frame was recorded", request)
        }
    }

    /**
     * Unlike startCallRecordingSession, this also counts call encoders that are still draining.
     */
    private fun isRecordingActive(): Boolean = releasing || callSession != null || callEncoders.isNotEmpty() ||
        recordingRequest != null || videoRecorder != null

    private fun isCurrent(generation: Long, recorder: EglVideoRecorder): Boolean =
        generation == recordingGeneration && videoRecorder === recorder

    /**
     * On the main handler, recordingRequest is cleared only if this recorder is still current, so
     * a late callback cannot end a newer recording. The recorder is then released, and
     * videoRecorder is cleared after that.
     */
    private fun finishRecorder(generation: Long, recorder: EglVideoRecorder, finish: () -> Unit) {
        mainHandler.post {
            if (isCurrent(generation, recorder)) recordingRequest = null
            finish()
            recorder.release {
                mainHandler.post {
                    if (videoRecorder === recorder) {
                        videoRecorder = null
                        recordingGeneration += 1
                    }
                }
            }
        }
    }

    private fun quiesceSession(
        session: CallRecordingSession?,
        callback: (Result<Unit>) -> Unit,
    ) {
        // A missing session is treated as already quiesced.
        if (session == null) {
            mainHandler.post { callback(Result.success(Unit)) }
            return
        }
        session.quiesce {
            mainHandler.post {
                // After quiescing, the session stops getting frames but stays in callSessions
                // until it finishes.
                if (callSession === session) callSession = null
                callback(Result.success(Unit))
            }
        }
    }

    /**
     * The map removal and the clearing of callSession both happen on the main handler after the
     * session finishes.
     */
    private fun finishSession(
        session: CallRecordingSession,
        onComplete: () -> Unit = {},
    ) {
        session.finish {
            mainHandler.post {
                callSessions.remove(session.sessionId)
                if (callSession === session) callSession = null
                onComplete()
            }
        }
    }

    private fun createCallEncoder(
        request: FaceBeautyCallRecordingSessionRequest,
        sessionStartNanos: Long,
        output: RecordingOutputSink,
    ): EglRecordingEncoder? {
        // No new encoder is created while an existing one still accepts input.
        if (callEncoders.keys.any { !it.inputsQuiesced }) return null
        // Needs an EGL context that is current on the calling thread, because the encoder shares
        // it as its input context.
        val inputContext = EGL14.eglGetCurrentContext()
        if (inputContext == null || inputContext == EGL14.EGL_NO_CONTEXT) {
            Log.w("RecordingCoordinator", "Call recording unavailable: no current EGL context")
            return null
        }
        // Completes once every earlier encoder has been released.
        val earlierEncoders = callEncoders.values.toTypedArray()
        val encoder = EglRecordingEncoder(
            inputEglContext = inputContext,
            postToRender = postToRender,
            sessionStartNanos = sessionStartNanos,
            shortSide = CALL_RECORDING_SHORT_SIDE_PX,
            frameRate = CALL_RECORDING_FRAME_RATE,
            bitRate = CALL_RECORDING_BIT_RATE,
            audioSource = RtcPcmSource(request.sdk),
            output = output,
            acquisitionStopped = if (earlierEncoders.isNotEmpty()) CompletableFuture.allOf(*earlierEncoders) else null,
        )
        // Registered only after construction succeeds; the session's release callback completes
        // it.
        callEncoders[encoder] = CompletableFuture()
        return encoder
    }

    /**
     * Example: a bitmap 1080 px wide gives text size 34.56, line height 43.2 and a first baseline
     * of 55.3; lines that would fall below the bottom margin are skipped.
     */
    private fun drawWatermark(bitmap: Bitmap, lines: List<String>) {
        if (lines.isEmpty() || bitmap.width <= 0 || bitmap.height <= 0) return
        val canvas = Canvas(bitmap)
        val textSize = maxOf(18f, bitmap.width * 0.032f)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFFF0000.toInt()
            typeface = Typeface.DEFAULT_BOLD
            this.textSize = textSize
            setShadowLayer(textSize * 0.12f, 0f, 0f, 0xFF000000.toInt())
        }
        val startX = bitmap.width * 0.03f
        val lineHeight = textSize * 1.25f
        var baseline = textSize * 1.6f
        lines.forEach { line ->
            if (baseline > bitmap.height - textSize * 0.2f) return
            canvas.drawText(line, startX, baseline, paint)
            baseline += lineHeight
        }
    }

    /**
     * The first finish wins. A losing result that carries a path belongs to a request that was
     * already cancelled or failed, so that file is deleted.
     */
    private fun PhotoRequest.finish(result: Result<String?>) {
        if (!completed.compareAndSet(false, true)) {
            result.getOrNull()?.let(::deleteFileQuietly)
            return
        }
        // The slot is cleared only if it still holds this request, so a newer photo is never
        // cleared.
        photoRequest.compareAndSet(this, null)
        val request = this
        mainHandler.post { request.callback(result) }
    }

    private fun dispatchError(message: String, request: RecordingRequest) {
        mainHandler.post { request.callback(Result.failure(IllegalStateException(message))) }
    }

    /**
     * A false result means the task was not scheduled, and each caller fails its request.
     */
    private fun onRender(task: () -> Unit): Boolean = postToRender(task)

    private fun Bitmap.saveBitmapToCache(): String? {
        val directory = File(appContext.cacheDir, "face_beauty")
        return saveBitmap(File(directory, "photo_${UUID.randomUUID()}.jpg"))
    }

    /**
     * Writes a JPEG at quality 95 to a temporary file in the target directory, then renames it, so
     * the output file appears only when complete. Returns null on any failure.
     */
    private fun Bitmap.saveBitmap(outputFile: File): String? {
        val parent = outputFile.absoluteFile.parentFile ?: return null
        parent.mkdirs()
        var temporary: File? = null
        return try {
            temporary = File.createTempFile("evidence_", ".tmp", parent)
            val saved = temporary.outputStream().use { compress(Bitmap.CompressFormat.JPEG, 95, it) }
            if (!saved || !temporary.renameTo(outputFile)) return null
            // Cleared after a successful rename, so the finally block does not delete the output.
            temporary = null
            outputFile.absolutePath
        } catch (_: Exception) {
            null
        } finally {
            if (temporary != null && !temporary.delete() && temporary.exists()) {
                Log.w("RecordingCoordinator", "Failed to delete temporary evidence file")
            }
        }
    }

    /**
     * Logs a failed deletion instead of throwing, so cleanup paths cannot fail their callers.
     */
    private fun deleteFileQuietly(path: String) {
        try {
            val file = File(path)
            if (!file.delete() && file.exists()) Log.w("RecordingCoordinator", "Failed to delete capture file: $path")
        } catch (error: Exception) {
            Log.w("RecordingCoordinator", "Failed to delete capture file: $path", error)
        }
    }

    class RecordingRequest(
        val sessionId: String,
        val outputPath: String,
        val callback: (Result<String>) -> Unit,
    )

    class EvidenceRequest(
        val requestId: Int,
        val outputPath: String,
        val watermarkLines: List<String>,
        val callback: (Result<FaceBeautyEvidenceSample>) -> Unit,
    ) {
        /**
         * Set once by settleEvidenceLocked; later settlement attempts return no decision.
         */
        val completed = AtomicBoolean(false)
    }

    class EvidenceDecision(
        val request: EvidenceRequest,
        val result: Result<FaceBeautyEvidenceSample>,
    )

    class PhotoRequest(
        val requestId: Long,
        val callback: (Result<String?>) -> Unit,
    ) {
        /**
         * started guards the capture from a frame; completed guards delivery of the callback; the
         * two are set at different times.
         */
        val started = AtomicBoolean(false)
        val completed = AtomicBoolean(false)
    }

    private companion object {
        private const val CALL_RECORDING_SHORT_SIDE_PX = 360
        private const val CALL_RECORDING_FRAME_RATE = 15
        private const val CALL_RECORDING_BIT_RATE = 500_000
        /**
         * Shared by all coordinators: one worker and two queued jobs. A fourth concurrent save is
         * rejected by the default abort policy.
         */
        val photoExecutor = ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            ArrayBlockingQueue(2),
        )
    }
}
