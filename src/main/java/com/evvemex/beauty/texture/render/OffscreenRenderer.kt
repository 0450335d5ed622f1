/*
 * Renders camera frames from an external texture through FURenderKit on one HandlerThread that
 * owns an EGL context, a pbuffer sized to the output, and an optional window surface for preview.
 * start must succeed before anything else runs: it starts the thread, sets up EGL and the render
 * config synchronously, then queues device-level effect defaults. prepareCameraInputSurface
 * creates a CameraOesInput whose frame callback drives renderTextureFrame, which updates the
 * texture, renders with FURenderKit, draws and swaps the preview when one is attached, and passes
 * the output with its framing metadata to onOutput. Camera transforms and inputs are accepted only
 * for the current stream generation. releaseAsync marks the renderer released, and EGL teardown
 * waits until every camera input lease has been released.
 */
package com.evvemex.beauty.texture.render

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.view.Surface
import com.evvemex.beauty.FaceBeautyParams
import com.evvemex.beauty.FaceBeautySdkState
import com.evvemex.beauty.effects.FaceBeautyEffects
import com.evvemex.beauty.texture.SurfaceTrace
import com.evvemex.beauty.texture.camera.CameraSurfaceLease
import com.evvemex.beauty.texture.camera.CameraTextureTransform
import com.evvemex.beauty.texture.model.FramingSpec
import com.evvemex.beauty.texture.model.RenderFrameMetadata
import com.faceunity.core.entity.FURenderInputData
import com.faceunity.core.entity.FURenderOutputData
import com.faceunity.core.enumeration.CameraFacingEnum
import com.faceunity.core.enumeration.FUExternalInputEnum
import com.faceunity.core.enumeration.FUInputTextureEnum
import com.faceunity.core.enumeration.FUTransformMatrixEnum
import com.faceunity.core.faceunity.FUAIKit
import com.faceunity.core.faceunity.FURenderKit
import com.faceunity.core.program.ProgramTexture2d
import com.faceunity.core.utils.GlUtil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Offscreen FaceUnity texture renderer.
 *
 * Runs on a dedicated HandlerThread maintaining two EGL surfaces in a single
 * shared context:
 * - PBufferSurface (output size, width × height): the current surface whenever
 *   no preview is attached.
 * - PreviewSurface (viewport size): window surface created from the attached
 *   SurfaceTexture; made current for rendering while a preview is attached and
 *   swapped after drawPreview.
 *
 * Tail pipeline: FURenderKit output → onOutput callback.
 */
class OffscreenRenderer(
    private val onTextureFrame: (Int, Int, Long, Long) -> Unit,
    private val onOutput: (FURenderOutputData, RenderFrameMetadata) -> Unit,
    private val onFaceDetected: (Int) -> Unit,
    private val isCameraGenerationCurrent: (Long) -> Boolean,
    private val currentCameraInterruption: () -> Long,
    private val onPreviewSurfaceLost: ((SurfaceTexture?, Long) -> Unit)? = null,
    private val onCameraInputLost: ((Long) -> Unit)? = null,
    private val onReleaseRenderResources: () -> Unit,
    private val onBeforeRelease: () -> Unit = {},
    private val onPreviewFramePresented: () -> Unit = {},
    private val onRenderPipelineError: ((RuntimeException) -> Unit)? = null,
) : RendererPort {
    private val renderKit = FURenderKit.getInstance()
    // Effects work through the same kit instance that renderWithInput uses, and every effects call
    // below is routed through runOnRender so it executes on the render thread.
    private val effects = FaceBeautyEffects(renderKit)
    private val tag = "FBGL"

    // Single render thread. EGL context, surfaces and FURenderKit calls all
    // live on this thread.
    private val renderThread = HandlerThread("FaceBeautyRenderer")
    // Null before start and again after teardown. While it is null, runOnRender drops its task and
    // runOnRenderSync and postToRender return false, so calls made after release are ignored.
    private var renderHandler: Handler? = null

    // Each EGL handle holds its EGL14 NO_* sentinel when absent, and the checks in this class
    // compare against those sentinels rather than null.
    private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglConfig: EGLConfig? = null
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    private var pbufferSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    // Holds a real surface only while a preview is attached; renderTextureFrame makes it current
    // in place of the pbuffer whenever it exists and the preview size is positive.
    private var previewSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var previewProgram: ProgramTexture2d? = null
    private var previewSurfaceTexture: SurfaceTexture? = null
    private var previewWindow: Surface? = null
    // Zero means no preview. attachPreview coerces each dimension to at least 1,
    // detachPreviewInternal resets both to 0, and buildTextureFrameMetadata falls back to the
    // output size while they are 0.
    private var previewWidth = 0
    private var previewHeight = 0

    // cameraInput is the one input whose frames are rendered. cameraInputs holds every created
    // input not yet released, superseded ones included, and finishReleaseIfReady waits until that
    // set is empty.
    private var cameraInput: CameraOesInput? = null
    private val cameraInputs = mutableSetOf<CameraOesInput>()
    // Stored together with cameraTextureTransformGeneration; -1 means no transform is held. A new
    // camera stream with a different generation clears both.
    private var cameraTextureTransform: CameraTextureTransform? = null

    // Defaults until start or setOutputSize replaces them with values of at least 1; they size the
    // pbuffer and the output framing spec.
    private var outputWidth = 720
    private var outputHeight = 1280
    private var currentFacing = CameraFacingEnum.CAMERA_FRONT
    private var cameraTextureTransformGeneration = -1L

    private var eglInitialized = false
    private var renderFrameCount = 0
    // Starts at -1, so the first tracking poll reports any count, including 0. resetFaceTracking
    // emits only when this is positive.
    private var lastFaceCount = -1
    private var textureFrameFailures = 0

    // Both limits count consecutive failures; for example, three failed texture updates in a row
    // report the camera input as lost and the counter restarts at 0.
    private val maxTextureFrameFailures = 3
    private val maxRenderFrameFailures = 3

    // Read from caller threads in releaseAsync and on the render thread in the frame and release
    // paths.
    @Volatile
    private var released = false
    // Swapped out under releaseLock by completeRelease, so a stored callback runs once; a second
    // releaseAsync before teardown ends replaces it, and only the latest callback runs.
    private var releaseCompletion: (() -> Unit)? = null
    private val releaseLock = Any()


    // May be called once, since a HandlerThread can be started only once. EGL setup waits up to
    // 1000 ms on the render thread; if the post fails, the wait times out or setup fails, the
    // thread is shut down and false is returned.
    override fun start(width: Int, height: Int): Boolean {
        outputWidth = width.coerceAtLeast(1)
        outputHeight = height.coerceAtLeast(1)

        renderThread.start()
        renderHandler = Handler(renderThread.looper)

        var initialized = false
        // initialized is written on the render thread and read here after the latch, whose
        // countDown and await make the write visible.
        val posted = runOnRenderSync {
            initialized = initEgl()
            if (initialized) FaceBeautyRenderConfig.apply(effects)
        }
        if (!posted || !initialized) {
            Log.e(tag, "start FAILED posted=$posted initialized=$initialized")
            // Clean up the render thread when initialization fails
            cleanupFailedStart()
            return false
        }

        // resolveDeviceLevel returns a level that is applied now, and its callback level is
        // applied later on the render thread. Both are skipped once the renderer has been
        // released.
        runOnRender {
            if (!released) {
                val deviceLevel = FaceBeautySdkState.INSTANCE.resolveDeviceLevel { resolvedLevel ->
                    runOnRender {
                        if (!released) effects.applyDeviceLevelDefaults(resolvedLevel)
                    }
                }
                effects.applyDeviceLevelDefaults(deviceLevel)
            }
        }
        return true
    }

    /** Called when start() fails. Releases EGL and quits the render thread. */
    private fun cleanupFailedStart() {
        // The handler is cleared first so that later calls become no-ops. The EGL release is
        // queued without the kit release; when the post fails and the thread is already dead, it
        // runs here on the caller thread instead. quitSafely still lets the queued release run
        // before the looper exits.
        val handler = renderHandler
        renderHandler = null
        if (handler != null) {
            val quitPosted = handler.post { runCatching { releaseEgl(false) } }
            if (!quitPosted) {
                if (renderThread.isAlive) {
                    Log.e(tag, "cleanupFailedStart: render thread alive but not postable, EGL release skipped")
                } else {
                    runCatching { releaseEgl(false) }
                }
            }
        }
        runCatching { renderThread.quitSafely() }
    }

    /**
     * Releases asynchronously on the render thread. onFinished runs once every
     * camera input is released and the EGL resources are gone.
     */
    override fun releaseAsync(onFinished: () -> Unit) {
        // This branch handles a repeated call. If teardown has already cleared the handler,
        // onFinished runs immediately; otherwise it replaces the pending completion.
        if (released) {
            val runNow = synchronized(releaseLock) {
                if (renderHandler == null) {
                    true
                } else {
                    releaseCompletion = onFinished
                    false
                }
            }
            if (runNow) onFinished()
            return
        }
        // Queued before released is set, so listeners get a zero face count if faces were being
        // reported.
        resetFaceTracking()
        releaseCompletion = onFinished
        // From here on, renderCameraTextureFrame drops frames and prepareCameraInputSurface
        // refuses new inputs.
        released = true

        val handler = renderHandler
        if (handler == null) {
            completeRelease()
            return
        }
        // If camera inputs are still held, this attempt returns early, and
        // releaseCameraInputInternal tries again when the last lease is released.
        handler.post { finishReleaseIfReady() }
    }

    private fun completeRelease() {
        val onFinished = synchronized(releaseLock) {
            val pending = releaseCompletion
            releaseCompletion = null
            pending
        }
        onFinished?.invoke()
    }

    // Teardown goes ahead only after every camera input is gone. The pbuffer is made current so
    // the release callbacks and effects.release run with the context bound. The finally block
    // clears the handler, quits the thread and runs the completion even if a release step throws.
    private fun finishReleaseIfReady() {
        if (cameraInputs.isNotEmpty()) return

        try {
            if (pbufferSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglMakeCurrent(eglDisplay, pbufferSurface, pbufferSurface, eglContext)
            }
            onBeforeRelease()
            onReleaseRenderResources()
            effects.release()
            releaseEgl()
        } finally {
            renderHandler = null
            renderThread.quitSafely()
            completeRelease()
        }
    }

    // 0 selects the front camera and any other id selects the back camera. The value is read on
    // the render thread when the next input data is built.
    override fun setCameraFacing(id: Int) {
        currentFacing = if (id == 0) CameraFacingEnum.CAMERA_FRONT else CameraFacingEnum.CAMERA_BACK
    }

    // A transform is accepted only while its generation is current. A change of generation first
    // resets the reported face count to 0.
    override fun setCameraTextureTransform(transform: CameraTextureTransform, generation: Long) {
        runOnRender {
            if (isCameraGenerationCurrent(generation)) {
                if (cameraTextureTransformGeneration != generation) {
                    resetFaceTracking()
                }
                cameraTextureTransform = transform
                cameraTextureTransformGeneration = generation
            }
        }
    }

    // Runs synchronously on the render thread and returns null if the renderer is released, EGL or
    // the handler is gone, surface creation fails, or the post or the 1000 ms wait fails.
    override fun prepareCameraInputSurface(size: Size, cameraStreamGeneration: Long): CameraSurfaceLease? {
        var lease: CameraSurfaceLease? = null
        // Lets the caller-side fallback below reach an input created by a render task that
        // finished after the wait gave up.
        val createdInput = AtomicReference<CameraOesInput>()
        val posted = runOnRenderSync {
            if (released || eglDisplay == EGL14.EGL_NO_DISPLAY || eglContext == EGL14.EGL_NO_CONTEXT) return@runOnRenderSync
            if (pbufferSurface != EGL14.EGL_NO_SURFACE) {
                // input.create runs with the shared context bound to the pbuffer.
                EGL14.eglMakeCurrent(eglDisplay, pbufferSurface, pbufferSurface, eglContext)
            }
            val handler = renderHandler ?: return@runOnRenderSync
            val input = CameraOesInput(cameraStreamGeneration, currentCameraInterruption()) { readyInput ->
                renderCameraTextureFrame(readyInput)
            }
            createdInput.set(input)
            val surface = input.create(size.width, size.height, handler)
            if (surface == null) {
                input.release()
                return@runOnRenderSync
            }
            // The input is tracked before it becomes current, so release waits for it until its
            // lease is released.
            cameraInputs += input
            // A transform from another stream generation is dropped, so frames are drawn without
            // rotation or crop until setCameraTextureTransform delivers one for this generation.
            if (cameraTextureTransformGeneration != cameraStreamGeneration) {
                cameraTextureTransform = null
                cameraTextureTransformGeneration = -1L
            }
            // Face tracking is reset only when an input of a different stream generation replaces
            // the previous one.
            val oldGeneration = cameraInput?.generation
            if (oldGeneration != null && oldGeneration != cameraStreamGeneration) {
                resetFaceTracking()
            }
            cameraInput = input
            // The previous input is not released here. It stays in cameraInputs until its own
            // lease queues releaseCameraInputInternal.
            lease = CameraSurfaceLease(surface) { runOnRender { releaseCameraInputInternal(input) } }
        }
        if (!posted) {
            // A timed-out task may still run later. This release is queued behind it on the same
            // looper, and releaseCameraInputInternal ignores inputs it does not track.
            runOnRender {
                createdInput.get()?.let(::releaseCameraInputInternal)
            }
            return null
        }
        return lease
    }

    // The fields are written before the synchronous task so recreatePbufferSurface uses the new
    // size. The new pbuffer is left current, and the next frame rebinds the preview surface if one
    // is attached.
    override fun setOutputSize(width: Int, height: Int) {
        outputWidth = width.coerceAtLeast(1)
        outputHeight = height.coerceAtLeast(1)
        var recreated = false
        val posted = runOnRenderSync {
            recreated = recreatePbufferSurface()
        }
        if (!posted || !recreated) {
            Log.e(tag, "setOutputSize FAILED posted=$posted recreated=$recreated")
            onRenderPipelineError?.invoke(RuntimeException("Renderer pbuffer recreate failed"))
        }
    }

    private fun renderCameraTextureFrame(input: CameraOesInput) {
        // Frames from a superseded input, or any frame after release, are dropped.
        if (released || cameraInput != input) return
        renderTextureFrame(input)
    }

    // Runs on renderThread.
    private fun renderTextureFrame(input: CameraOesInput) {
        // Frames whose stream generation is no longer current are dropped before the frame count
        // advances.
        if (cameraInput != input || !isCameraGenerationCurrent(input.generation)) return
        // The count also advances for frames dropped further down; it only paces the face-count
        // poll.
        renderFrameCount++
        val frameNum = renderFrameCount
        // Bind the EGL context before updateTexImage and rendering.
        if (released) return
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || eglContext == EGL14.EGL_NO_CONTEXT) return
        // Without a usable preview, the frame is drawn into the pbuffer at the output size.
        val previewReady = previewSurface != EGL14.EGL_NO_SURFACE && previewWidth > 0 && previewHeight > 0
        val renderSurface = if (previewReady) previewSurface else pbufferSurface
        // A failed bind skips the frame without counting a failure.
        if (!EGL14.eglMakeCurrent(eglDisplay, renderSurface, renderSurface, eglContext)) {
            return
        }
        try {
            // NoFrame skips silently. Failed counts toward the camera-lost limit. onTextureFrame
            // is handed the input size, the generation and the frame timestamp.
            when (input.updateTexImage(currentCameraInterruption(), { timestamp ->
                onTextureFrame(input.width, input.height, input.generation, timestamp)
            })) {
                CameraOesUpdateResult.Updated -> Unit
                CameraOesUpdateResult.NoFrame -> return
                CameraOesUpdateResult.Failed -> {
                    handleTextureFrameFailure(input)
                    return
                }
            }
            // Any successful update resets the consecutive texture-failure count.
            textureFrameFailures = 0
            // The viewport matches the surface bound above: preview size or output size.
            GLES20.glViewport(0, 0, if (previewReady) previewWidth else outputWidth, if (previewReady) previewHeight else outputHeight)
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

            // Metadata is built from the transform current for this frame and shared by the
            // preview draw and onOutput.
            val textureMetadata = buildTextureFrameMetadata(input)
            val renderOutput = renderKit.renderWithInput(buildTextureInputData(input))
            if (previewReady) {
                drawPreview(renderOutput, textureMetadata)
            }
            // onOutput receives every rendered frame, whether or not a preview was drawn.
            onOutput(renderOutput, textureMetadata)
            renderFrameFailures = 0

            // The tracking count is polled on every third frame (3, 6, 9, …), and listeners hear
            // only when it changes.
            if (frameNum % 3 == 0) {
                val count = FUAIKit.getInstance().isTracking()
                if (count != lastFaceCount) {
                    lastFaceCount = count
                    onFaceDetected(count)
                }
            }
        } catch (t: RuntimeException) {
            // Only RuntimeException is caught; each one counts toward the pipeline-error limit.
            handleRenderFrameFailure(t)
        }
    }

    private fun handleTextureFrameFailure(input: CameraOesInput) {
        // Counts consecutive failures, because a successful update zeroes the counter in
        // renderTextureFrame.
        val failures = ++textureFrameFailures
        if (failures >= maxTextureFrameFailures) {
            textureFrameFailures = 0
            onCameraInputLost?.invoke(input.generation)
        }
    }

    // Counts consecutive render exceptions. The third one is passed to onRenderPipelineError and
    // the count restarts.
    private var renderFrameFailures = 0

    private fun handleRenderFrameFailure(error: RuntimeException) {
        Log.e(tag, "renderTextureFrame FAILED", error)
        val failures = ++renderFrameFailures
        if (failures >= maxRenderFrameFailures) {
            renderFrameFailures = 0
            onRenderPipelineError?.invoke(error)
        }
    }

    private fun buildCropMatrix(viewportWidth: Int, viewportHeight: Int, renderedWidth: Int, renderedHeight: Int): FloatArray {
        // Any non-positive size yields a copy of the identity matrix, so callers never hold the
        // shared IDENTITY_MATRIX array. Otherwise the sizes go to GlUtil.changeMvpMatrixCrop as
        // floats.
        if (viewportWidth <= 0 || viewportHeight <= 0 || renderedWidth <= 0 || renderedHeight <= 0) {
            return GlUtil.IDENTITY_MATRIX.copyOf()
        }
        return GlUtil.changeMvpMatrixCrop(
            viewportWidth.toFloat(), viewportHeight.toFloat(), renderedWidth.toFloat(), renderedHeight.toFloat()
        )
    }

    // Runs on renderThread. Builds the preview and output framing specs for a
    // single FURenderKit output frame.
    private fun buildTextureFrameMetadata(input: CameraOesInput): RenderFrameMetadata {
        // A fresh identity copy per frame, since the metadata leaves this class through onOutput.
        val textureMatrix = GlUtil.IDENTITY_MATRIX.copyOf()
        val rotation = cameraTextureTransform?.rotationDegrees ?: 0

        // A positive crop-rect size is used; otherwise the input texture size is used.
        val sourceWidth = cameraTextureTransform?.cropRect?.width()?.takeIf { it > 0 } ?: input.width
        val sourceHeight = cameraTextureTransform?.cropRect?.height()?.takeIf { it > 0 } ?: input.height
        // A quarter turn swaps the axes; for example, a 1280×720 source at rotation 90 or 270
        // renders as 720×1280, while 0 and 180 keep 1280×720.
        val renderedWidth = if (rotation == 90 || rotation == 270) sourceHeight else sourceWidth
        val renderedHeight = if (rotation == 90 || rotation == 270) sourceWidth else sourceHeight

        // Each preview dimension is the attached preview size, matching the preview glViewport,
        // and with no preview attached (0 × 0) it yields the output size.
        val previewViewportWidth = previewWidth.takeIf { it > 0 } ?: outputWidth
        val previewViewportHeight = previewHeight.takeIf { it > 0 } ?: outputHeight
        val previewMatrix = buildCropMatrix(previewViewportWidth, previewViewportHeight, renderedWidth, renderedHeight)
        val previewSpec = FramingSpec(previewViewportWidth, previewViewportHeight, previewMatrix)

        // The output spec always uses the output size, even while a preview is attached.
        val outputSpec = FramingSpec(
            outputWidth,
            outputHeight,
            buildCropMatrix(outputWidth, outputHeight, renderedWidth, renderedHeight),
        )

        return RenderFrameMetadata(
            texMatrix = textureMatrix,
            previewSpec = previewSpec,
            photoSpec = outputSpec,
        )
    }

    // Runs on renderThread. Pure input-data construction: no rendering, no closing.
    private fun buildTextureInputData(input: CameraOesInput): FURenderInputData {
        // Rotation is 0 when no transform is held.
        val rotation = cameraTextureTransform?.rotationDegrees ?: 0
        return FURenderInputData(input.width, input.height).apply {
            setTexture(
                FURenderInputData.FUTexture(
                    FUInputTextureEnum.FU_ADM_FLAG_EXTERNAL_OES_TEXTURE,
                    input.textureId,
                ),
            )
            // The same matrix enum is used for the buffer and texture matrices, because
            // inputBufferMatrix is read back right after it is set. The output matrix and device
            // orientation are fixed.
            renderConfig.apply {
                setExternalInputType(FUExternalInputEnum.EXTERNAL_INPUT_TYPE_CAMERA)
                setCameraFacing(currentFacing)
                setInputOrientation(rotation)
                setDeviceOrientation(0)
                setInputBufferMatrix(mapInputMatrix(rotation, currentFacing))
                setInputTextureMatrix(inputBufferMatrix)
                setOutputMatrix(FUTransformMatrixEnum.CCROT180)
            }
        }
    }

    // For example, rotation 90 maps to CCROT90_FLIPHORIZONTAL for the front camera and CCROT90 for
    // the back camera. Any value other than 90, 180 or 270, including 360 or a negative value,
    // takes the 0 branch.
    private fun mapInputMatrix(rotation: Int, cameraFacing: CameraFacingEnum): FUTransformMatrixEnum {
        val isFront = cameraFacing == CameraFacingEnum.CAMERA_FRONT
        return when (rotation) {
            90 -> if (isFront) FUTransformMatrixEnum.CCROT90_FLIPHORIZONTAL else FUTransformMatrixEnum.CCROT90
            180 -> if (isFront) FUTransformMatrixEnum.CCROT0_FLIPVERTICAL else FUTransformMatrixEnum.CCROT180
            270 -> if (isFront) FUTransformMatrixEnum.CCROT90_FLIPVERTICAL else FUTransformMatrixEnum.CCROT270
            else -> if (isFront) FUTransformMatrixEnum.CCROT0_FLIPHORIZONTAL else FUTransformMatrixEnum.CCROT0
        }
    }

    // Counts consecutive failed preview swaps; a successful swap resets it.
    private var previewSwapFailures = 0
    private val maxPreviewSwapFailures = 3

    // Runs on renderThread. Draws the rendered texture into the preview surface
    // and swaps it; a failed swap rebuilds the preview surface, and repeated
    // failures drop it and report the lost SurfaceTexture.
    private fun drawPreview(renderOutput: FURenderOutputData, metadata: RenderFrameMetadata) {
        // With no output texture or no program, the frame is not swapped, and neither a failure
        // nor a presented frame is recorded.
        val texture = renderOutput.texture ?: return
        val program = previewProgram ?: return
        program.drawFrame(texture.texId, metadata.texMatrix, metadata.previewSpec.mvpMatrix)
        // The first and second consecutive failures rebuild the surface. The third destroys it,
        // resets the count and reports the SurfaceTexture lost.
        if (!EGL14.eglSwapBuffers(eglDisplay, previewSurface)) {
            Log.e(tag, "drawPreview eglSwapBuffers FAILED")
            val failures = previewSwapFailures + 1
            previewSwapFailures = failures
            if (failures < maxPreviewSwapFailures) {
                rebuildPreviewSurface()
            } else {
                val oldSurfaceTexture = previewSurfaceTexture
                // -1 is reported when no camera input is current.
                val generation = cameraInput?.generation ?: -1L
                // The SurfaceTexture and preview size stay recorded; previewReady turns false
                // because the EGL surface is gone.
                destroyPreviewSurfaceOnly()
                previewSwapFailures = 0
                if (oldSurfaceTexture != null) {
                    onPreviewSurfaceLost?.invoke(oldSurfaceTexture, generation)
                }
            }
            return
        }
        previewSwapFailures = 0
        onPreviewFramePresented()
    }

    private fun rebuildPreviewSurface(): Boolean {
        // attachPreview receives the texture and size as arguments before its detach step clears
        // these fields. Called on the render thread, runOnRenderSync runs inline.
        val oldSurfaceTexture = previewSurfaceTexture ?: return false
        return if (previewWidth > 0 && previewHeight > 0) {
            attachPreview(oldSurfaceTexture, previewWidth, previewHeight, force = true)
        } else {
            false
        }
    }

    private fun destroyPreviewSurfaceOnly() {
        // Unlike detachPreviewInternal, this keeps previewSurfaceTexture and the preview size. The
        // context is unbound before the window surface is destroyed, then rebound to the pbuffer.
        previewProgram?.release(); previewProgram = null
        if (previewSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(eglDisplay, previewSurface)
            previewSurface = EGL14.EGL_NO_SURFACE
        }
        previewWindow?.release(); previewWindow = null
        if (pbufferSurface != EGL14.EGL_NO_SURFACE && eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglMakeCurrent(eglDisplay, pbufferSurface, pbufferSurface, eglContext)
        }
    }

    // ── Preview attach/detach
    // ──────────────────────────────────────────────────────


    override fun attachPreview(surfaceTexture: SurfaceTexture, width: Int, height: Int, force: Boolean): Boolean {
        // Returns false when the post or wait fails. Only a forced call, a different
        // SurfaceTexture, or a missing surface rebuilds the window surface.
        var attached = false
        runOnRenderSync {
            // Fast path: only the size is updated and the program is ensured. setDefaultBufferSize
            // is not called again on this path.
            if (!force && previewSurfaceTexture == surfaceTexture && previewSurface != EGL14.EGL_NO_SURFACE) {
                previewWidth = width.coerceAtLeast(1)
                previewHeight = height.coerceAtLeast(1)
                if (previewProgram == null) previewProgram = ProgramTexture2d()
                attached = true
                return@runOnRenderSync
            }
            // Any existing preview is torn down first; that step leaves the pbuffer current.
            detachPreviewInternal()
            previewWidth = width.coerceAtLeast(1)
            previewHeight = height.coerceAtLeast(1)

            surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight)
            val config = eglConfig ?: run {
                Log.e(tag, "attachPreview FAILED eglConfig=null")
                return@runOnRenderSync
            }
            previewWindow = Surface(surfaceTexture)
            previewSurface = EGL14.eglCreateWindowSurface(
                eglDisplay,
                config,
                previewWindow,
                intArrayOf(EGL14.EGL_NONE),
                0,
            )
            // On failure no preview remains, and frames keep going to the pbuffer.
            if (previewSurface == EGL14.EGL_NO_SURFACE) {
                Log.e(tag, "attachPreview FAILED eglCreateWindowSurface returned NO_SURFACE")
                previewWindow?.release(); previewWindow = null
                previewSurfaceTexture = null
                return@runOnRenderSync
            }
            // Recorded only after success. The new surface is not made current here;
            // renderTextureFrame binds it per frame.
            previewSurfaceTexture = surfaceTexture
            previewProgram = ProgramTexture2d()
            attached = true
        }
        return attached
    }

    override fun detachPreview() {
        // Asynchronous when called from another thread; a queued frame may still render to the old
        // surface before this runs.
        runOnRender {
            detachPreviewInternal()
        }
    }

    private fun detachPreviewInternal() {
        val started = SystemClock.elapsedRealtime()
        try {
            // Resetting the size to 0 makes previewReady false. The pbuffer is rebound so later GL
            // work has a current surface. The elapsed time goes to SurfaceTrace.logIfSlow.
            previewProgram?.release(); previewProgram = null
            if (previewSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                EGL14.eglDestroySurface(eglDisplay, previewSurface)
                previewSurface = EGL14.EGL_NO_SURFACE
            }
            previewWindow?.release(); previewWindow = null
            previewSurfaceTexture = null
            previewWidth = 0; previewHeight = 0
            if (pbufferSurface != EGL14.EGL_NO_SURFACE && eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglMakeCurrent(eglDisplay, pbufferSurface, pbufferSurface, eglContext)
            }
        } finally {
            SurfaceTrace.logIfSlow("eglDetach", SystemClock.elapsedRealtime() - started, null)
        }
    }


    override fun applyBeautyParams(params: FaceBeautyParams) {
        // These calls run inline on the render thread or are queued from other threads; after
        // release they are dropped.
        runOnRender { effects.applyBeautyParams(params) }
    }

    override fun prepareFaceMask(maskOn: Boolean) {
        runOnRender { effects.prepareFaceMask(maskOn) }
    }

    override fun applyFaceMask(maskOn: Boolean) {
        runOnRender { effects.applyFaceMask(maskOn) }
    }

    // ── Internal
    // ─────────────────────────────────────────────────────────────────

    fun resetFaceTracking() {
        // Asynchronous. It emits 0 only when a positive count was last reported, so repeated
        // resets, or resets before the first poll, emit nothing.
        runOnRender {
            if (lastFaceCount <= 0) return@runOnRender
            lastFaceCount = 0
            onFaceDetected(0)
        }
    }

    // Always queued, also from the render thread, so the task runs after the current frame.
    override fun postToRender(task: () -> Unit): Boolean {
        // Returns false before start and after teardown; otherwise it returns Handler.post's
        // result.
        val handler = renderHandler ?: return false
        return handler.post(task)
    }

    private fun runOnRender(action: () -> Unit) {
        // Runs inline on the render thread and is queued from other threads. The task is dropped
        // without notice when there is no handler, and a failed post is ignored.
        val handler = renderHandler ?: return
        if (Looper.myLooper() == handler.looper) {
            action()
        } else {
            handler.post { action() }
        }
    }

    internal fun runOnRenderSync(action: () -> Unit): Boolean {
        // Runs inline and returns true on the render thread. Elsewhere it waits up to 1000 ms and
        // returns true only if the task finished in time; on a timeout the task can still run
        // later.
        val handler = renderHandler ?: return false
        if (Looper.myLooper() == handler.looper) {
            action()
            return true
        }

        val didAction = CountDownLatch(1)
        val posted = handler.post {
            try {
                action()
            } finally {
                // The waiter is released even if the action throws; the exception itself is raised
                // on the render thread.
                didAction.countDown()
            }
        }
        if (!posted) return false
        return didAction.await(1000L, TimeUnit.MILLISECONDS)
    }

    private fun releaseCameraInputInternal(input: CameraOesInput) {
        // Unknown or already-released inputs are ignored, so releasing a lease twice has no
        // further effect.
        if (!cameraInputs.remove(input)) return
        input.release()
        // Only the current input clears the frame state; releasing a superseded input leaves
        // rendering untouched.
        if (cameraInput == input) {
            cameraInput = null
            textureFrameFailures = 0
            resetFaceTracking()
        }
        // While a release is pending, each input release rechecks whether teardown can proceed.
        if (released) finishReleaseIfReady()
    }

    private fun initEgl(): Boolean {
        // Each failure logs and returns false, leaving partial state for releaseEgl, which checks
        // every handle before destroying it.
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) { Log.e(tag, "initEgl FAILED eglGetDisplay"); return false }
        val version = IntArray(2)
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) { Log.e(tag, "initEgl FAILED eglInitialize"); return false }
        // Marks that eglTerminate is needed during release.
        eglInitialized = true
        // EGL_PBUFFER_BIT + EGL_WINDOW_BIT: one shared context drawing into both a PBuffer and WindowSurfaces
        val configAttribs = intArrayOf(
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT or EGL14.EGL_WINDOW_BIT,
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_NONE,
        )
        // At most one matching config is requested.
        val configs = arrayOfNulls<EGLConfig>(1)
        if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, IntArray(1), 0)) { Log.e(tag, "initEgl FAILED eglChooseConfig"); return false }
        eglConfig = configs[0] ?: run { Log.e(tag, "initEgl FAILED eglConfig=null"); return false }
        val contextAttribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
        // OpenGL ES 2 context with no shared context.
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0)
        if (eglContext == EGL14.EGL_NO_CONTEXT) { Log.e(tag, "initEgl FAILED eglCreateContext"); return false }
        // The pbuffer is also made current, so FaceBeautyRenderConfig.apply in start has a bound
        // context.
        if (!recreatePbufferSurface()) return false
        return true
    }

    // A failed start passes false and skips the FURenderKit release. The preview is detached and
    // the kit released while the context is still current; then the context is unbound, the
    // surfaces and context destroyed and the display terminated.
    private fun releaseEgl(releaseKitResources: Boolean = true) {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            detachPreviewInternal()
            if (releaseKitResources) FURenderKit.getInstance().releaseSafe()
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            if (pbufferSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(eglDisplay, pbufferSurface)
            if (eglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(eglDisplay, eglContext)
            if (eglInitialized) EGL14.eglTerminate(eglDisplay)
        }
        // Fields are reset even when no display existed, so every later check sees EGL as absent.
        eglInitialized = false
        eglDisplay = EGL14.EGL_NO_DISPLAY; pbufferSurface = EGL14.EGL_NO_SURFACE; previewSurface = EGL14.EGL_NO_SURFACE
        eglContext = EGL14.EGL_NO_CONTEXT; eglConfig = null; previewWidth = 0; previewHeight = 0
    }

    // Returns false before EGL setup or after release, when no config exists. The old pbuffer is
    // unbound and destroyed first; for example, after setOutputSize(720, 1280) a 720×1280 pbuffer
    // is created and made current.
    private fun recreatePbufferSurface(): Boolean {
        val config = eglConfig ?: return false
        if (pbufferSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(eglDisplay, pbufferSurface)
            pbufferSurface = EGL14.EGL_NO_SURFACE
        }
        val pbufferAttribs = intArrayOf(EGL14.EGL_WIDTH, outputWidth, EGL14.EGL_HEIGHT, outputHeight, EGL14.EGL_NONE)
        pbufferSurface = EGL14.eglCreatePbufferSurface(eglDisplay, config, pbufferAttribs, 0)
        if (pbufferSurface == EGL14.EGL_NO_SURFACE) {
            Log.e(tag, "recreatePbufferSurface FAILED eglCreatePbufferSurface")
            return false
        }
        // If it cannot be bound, the new surface is destroyed and the pbuffer stays absent.
        if (!EGL14.eglMakeCurrent(eglDisplay, pbufferSurface, pbufferSurface, eglContext)) {
            Log.e(tag, "recreatePbufferSurface FAILED eglMakeCurrent")
            EGL14.eglDestroySurface(eglDisplay, pbufferSurface)
            pbufferSurface = EGL14.EGL_NO_SURFACE
            return false
        }
        return true
    }
}
