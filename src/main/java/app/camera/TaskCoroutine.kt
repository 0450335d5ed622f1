/*
 * Runs one of several unrelated suspend tasks on target, chosen by kind at construction, so the
 * cast of target must match the kind. Most branches make a single call. Kind 4 stitches downloaded
 * chunk files into one output file and then removes the chunks. Kind 8 records and starts a camera
 * graph, then sets up its surfaces under the surface manager's lock. Only kinds 3 and 4 return
 * something other than Unit.
 */
package app.camera

import android.os.Trace
import android.util.Log
import app.download.ChunkComparator
import app.download.ChunkedDownload
import app.download.DownloadResult
import app.download.FileSystemError
import app.download.FileSystemKind
import app.download.SurfaceSetupTask
import constraints.ConstraintTracking
import core.CameraErrorCode
import core.ClosedSurfaceException
import core.GraphState
import core.SessionSetup
import errors.GraphErrors
import handlers.SurfaceReleaseHandler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import lifecycle.PendingAction
import logging.WorkLogger
import model.WorkDefinition
import pipe.GraphEvent
import support.LogChecker
import support.SurfaceCounters
import usecase.FlashCaptureControl
import usecase.SessionCloser
import usecase.SetupCompletionHandler
import usecase.UseCaseCameraSetup
import work.WorkRegistry
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Collections
import kotlin.jvm.internal.Ref

public class TaskCoroutine(
    private val target: Any?,
    private val kind: Int
) : suspend (Any?) -> Any? {

    /**
     * Exactly one branch runs per call, and param is never read, so all input comes from target.
     */
    @Suppress("UNCHECKED_CAST")
    public override suspend fun invoke(param: Any?): Any? {
        when (kind) {
            0 -> {
                (target as CameraConnection).disconnect(true)
            }
            1 -> {
                (target as Ref.ObjectRef<Any?>).element = null
            }
            2 -> {
                (target as PendingAction).action()
            }
            3 -> {
                // Returns whatever future.get() yields for the work registered under the
                // BackgroundDownloader tag.
                return (target as WorkRegistry).forTag("BackgroundDownloader").future.get()
            }
            4 -> {
                val download = target as ChunkedDownload
                val worker = download.worker
                try {
                    val downloadBuffer = ByteArray(8192) // 8KB buffer
                    // The stitched file is rebuilt from scratch: any existing file at the path is
                    // deleted first, and FileOutputStream would truncate it anyway.
                    val outputFile = File(worker.task.filePath(worker.context, null))
                    if (outputFile.exists()) {
                        outputFile.delete()
                    }

                    // Open output stream to the main file
                    FileOutputStream(outputFile).use { out ->
                        // Iterate through chunks in order
                        for (chunk in download.fileChunks.sortedWith(ChunkComparator())) {
                            val chunkFile = File(chunk.task.filePath(worker.context, null))

                            // A missing chunk aborts stitching. The thrown FileNotFoundException
                            // is caught below and becomes a failed result, and any bytes already
                            // written stay in the output file.
                            if (chunkFile.exists()) {
                                // Read the chunk and append to main file
                                FileInputStream(chunkFile).use { input ->
                                    var bytesRead: Int
                                    // read returns -1 only at end of stream and may fill less than
                                    // the buffer, so only bytesRead bytes are written; for
                                    // example, a 20000-byte chunk is copied as 8192, 8192 and 3616
                                    // bytes.
                                    while (input.read(downloadBuffer, 0, downloadBuffer.size).also { bytesRead = it } != -1) {
                                        out.write(downloadBuffer, 0, bytesRead)
                                    }
                                }
                            } else {
                                throw FileNotFoundException("Missing chunk file: ${chunkFile.path}")
                            }
                        }
                        out.flush()
                    }
                    return DownloadResult.complete
                } catch (error: Exception) {
                    Log.i("TaskRunner", "Error stitching chunks: $error\n${error.stackTraceToString()}")
                    // Any exception, whether a missing chunk or an I/O error, is logged and stored
                    // in download.reason before failed is returned.
                    val result = DownloadResult.failed
                    download.reason = FileSystemError(FileSystemKind.fileSystem, "Error stitching chunks: $error", 2)
                    return result
                } finally {
                    // Clean up chunks after stitching, whatever the outcome
                    for (chunk in download.fileChunks) {
                        // Each deletion is guarded on its own, so a failure on one chunk still
                        // lets the remaining chunks be deleted.
                        try {
                            val chunkFile = File(chunk.task.filePath(worker.context, null))
                            chunkFile.delete()
                        } catch (e: Exception) {
                            // Cleanup failures are ignored
                        }
                    }
                }
            }
            5 -> {
                val cameraState = target as SessionSetup?
                if (cameraState != null) {
                    // Reports SESSION_ERROR_SURFACE_NEEDS_RESET to the setup's error listener;
                    // nothing happens if the setup or its listener is null.
                    cameraState.cameraErrorListener?.onCameraError(cameraState, CameraErrorCode.SESSION_ERROR_SURFACE_NEEDS_RESET)
                }
            }
            6 -> {
                (target as SessionCloser).extensionSession?.close()
            }
            7 -> {
                (target as FlashCaptureControl).screenFlash?.clear()
                if (LogChecker.isDebugEnabled("CXCP")) {
                    Log.d("CXCP", "screenFlashPostCapture: ScreenFlash.clear() invoked")
                }
            }
            8 -> {
                val instance = target as UseCaseCameraSetup
                // Once the use-case camera is closed, the whole setup is skipped, so no graph is
                // recorded or started.
                if (instance.closed.isClosed) {
                    if (LogChecker.isDebugEnabled("CXCP")) {
                        Log.d("CXCP", "UseCaseCamera is closed before starting the CameraGraph, skipping setup.")
                    }
                } else {
                    val graph = instance.useCaseGraphConfig.graph
                    val graphConfig = instance.useCaseGraphConfig
                    graphConfig.graphHolder.graph = graphConfig.graph
                    val stateHolder = graphConfig.stateHolder
                    val currentGraph = graphConfig.graph
                    // Any previous graph is moved to the closed state before the new one is recorded
                    synchronized(stateHolder.lock) {
                        if (LogChecker.isDebugEnabled("CXCP")) {
                            Log.d("CXCP", "Camera graph updated from ${stateHolder.graph} to $currentGraph")
                        }
                        // If the old state is anything but CLOSED, observers receive CLOSING and
                        // then CLOSED; if it is already CLOSED, no update is sent. Either way, the
                        // new graph starts out recorded as CLOSED.
                        val state = stateHolder.state
                        val closedState = GraphState.CLOSED
                        if (state != closedState) {
                            stateHolder.update(GraphState.CLOSING, null)
                            stateHolder.update(closedState, null)
                        }
                        stateHolder.graph = currentGraph
                        stateHolder.state = closedState
                    }

                    // Start the camera graph
                    if (graph.closed.isClosed) {
                        // A graph closed before start is reported through GraphErrors, and setup
                        // ends here, before the trace section opens, so no section is left open.
                        GraphErrors.raise(graph, "Cannot start ", " after calling close()")
                        return Unit
                    }
                    Trace.beginSection("$graph#start")
                    Log.i("CXCP", "Starting $graph")
                    val graphListener = graph.listener
                    Log.d("CXCP", "$graphListener onGraphStarting")
                    // Listeners learn of STARTING before the controller starts: first the
                    // listener's own state is updated, then each binding is notified with its
                    // target.
                    graphListener.graphState.update(GraphEvent.STARTING)
                    for (binding in graphListener.bindings) {
                        binding.listener.onEvent(binding.target(), GraphEvent.STARTING)
                    }
                    val controller = graph.controller
                    // controller.start runs under the controller's lock, so it cannot interleave
                    // with other code holding that lock.
                    synchronized(controller.lock) {
                        controller.start()
                    }
                    Trace.endSection()

                    val streamMap = instance.useCaseGraphConfig.surfaceToStreamMap.value
                    val sessionAdapter = instance.sessionConfigAdapter.value
                    // The session config is read only when validation passes; otherwise
                    // sessionSetup stays null and the surface check below is skipped.
                    val sessionSetup = if (sessionAdapter.validation.value.isValid()) {
                        sessionAdapter.sessionConfig.value
                    } else {
                        null
                    }
                    if (sessionSetup != null) {
                        val repeatingSurfaces = Collections.unmodifiableList(sessionSetup.repeatingCaptureConfig.surfaces)
                        // First surface of the session that the repeating request does not use
                        val missingSurface = sessionSetup.allSurfaces().firstOrNull { !repeatingSurfaces.contains(it) }
                        if (missingSurface != null) {
                            instance.useCaseGraphConfig.streamsFor(listOf(missingSurface)).firstOrNull()
                        }
                    }

                    if (LogChecker.isDebugEnabled("CXCP")) {
                        Log.d("CXCP", "Setting up Surfaces with UseCaseSurfaceManager")
                    }
                    // Validation is read again from the adapter. Only a valid config sets up
                    // surfaces; otherwise an error is logged when error logging is enabled.
                    if (instance.sessionConfigAdapter.value.validation.value.isValid()) {
                        val surfaceManager = instance.useCaseSurfaceManager.value
                        val currentAdapter = instance.sessionConfigAdapter.value
                        val surfaceJob: Job = synchronized(surfaceManager.lock) {
                            // These checks throw IllegalStateException if setup already ran or the
                            // manager was stopped or closed. Because setupJob is stored before the
                            // lock is released, a second call fails here.
                            check(surfaceManager.setupJob == null) { "Surfaces should only be set up once!" }
                            check(surfaceManager.stopJob == null) { "Surfaces being setup after stopped!" }
                            check(surfaceManager.closeJob == null)
                            val surfaces = currentAdapter.deferrableSurfaces.value
                            try {
                                // Surface counts are raised before the setup task runs. If any
                                // surface is already closed, a SessionTask is launched with the
                                // exception, an already completed CompletableDeferred(false) is
                                // returned, and setupJob stays null.
                                SurfaceCounters.incrementAll(surfaces)
                            } catch (e: ClosedSurfaceException) {
                                if (LogChecker.isWarnEnabled()) {
                                    Log.w("CXCP", "Failed to increment DeferrableSurfaces: Surfaces closed")
                                }
                                surfaceManager.threads.scope.launch(block = SessionTask(currentAdapter, e, null, 17))
                                return@synchronized CompletableDeferred(false)
                            }
                            val deferred = surfaceManager.threads.scope.async(
                                block = SurfaceSetupTask(currentAdapter, surfaceManager, surfaces, streamMap, graph, null)
                            )
                            // The handler gets the same surfaces and runs however the setup job
                            // ends, whether it completes, fails or is cancelled.
                            deferred.invokeOnCompletion(SurfaceReleaseHandler(surfaces, 23))
                            surfaceManager.setupJob = deferred
                            deferred
                        }
                        // The handler is attached outside the lock, to either the setup job or the
                        // already completed false deferred.
                        surfaceJob.invokeOnCompletion(SetupCompletionHandler.instance)
                    } else if (LogChecker.isErrorEnabled()) {
                        Log.e("CXCP", "Unable to create capture session due to conflicting configurations")
                    }
                }
            }
            else -> {
                // Any other kind only logs, under the ConstraintTracking tag, that constraints
                // changed for the work definition.
                val tag = ConstraintTracking.TAG
                val workDefinition = target as WorkDefinition
                WorkLogger.get().debug(tag, "Constraints changed for $workDefinition")
            }
        }
        return Unit
    }
}
