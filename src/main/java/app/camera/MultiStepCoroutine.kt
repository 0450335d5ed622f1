/*
 * Wraps many unrelated suspending bodies behind one suspend function type, so a single class can
 * be handed to coroutine builders, flows and channels wherever a suspending lambda is expected.
 * Each instance is fixed at construction to one body by its integer selector, and the three
 * constructor values it captures are cast to whatever that body needs. The argument passed at call
 * time is the receiver for some bodies, such as a scope, a producer scope, a flow collector, a
 * sharing command or a camera list, and is ignored by the rest. Some bodies build further
 * instances of this class or its sibling helpers, so one instance can drive another.
 */
package app.camera

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.preference.PreferenceManager
import callbacks.CloseCallback
import cameras.CameraIdFormat
import cameras.ErrorCode
import capture.CaptureConfig
import capture.CaptureParameters
import capture.CaptureSession
import capture.RequestQueue
import com.evvemex.beauty.BeautyAction
import com.evvemex.beauty.texture.camera.CameraConsumer
import com.evvemex.beauty.texture.render.RenderCallback
import device.CameraDeviceOpener
import errors.CaptureException
import executors.InlineExecutor
import handles.ObserverHandle
import io.flutter.plugin.common.MethodCall
import java.io.File
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import lambdas.SuspendBlock
import loading.ValueLoader
import presence.MappedFlow
import presence.PresenceSource
import queue.ProcessingQueue
import shared.QueryAwaiter
import support.CameraErrors
import support.CloseAction

/**
 * Runs one of several suspending bodies, picked by [kind], over up to three captured values
 * and the value it is invoked with.
 */
@OptIn(InternalCoroutinesApi::class)
@Suppress("UNCHECKED_CAST")
class MultiStepCoroutine(
    private val kind: Int,
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any? = null,
) : suspend (Any?) -> Any? {

    /**
     * The selector is read on every call, so the same instance always runs the same body. Any
     * selector outside 0 to 24, including a negative one, falls through to cancelPendingCaptures.
     * An input of the wrong type for the chosen body fails with a ClassCastException before that
     * body starts.
     */
    override suspend fun invoke(input: Any?): Any? {
        return when (kind) {
            0 -> closeAllCameras()
            1 -> forwardCameraState()
            2 -> openCamera()
            3 -> processQueue(input as CoroutineScope)
            4 -> sendElement()
            5 -> handleSharingCommand(input as SharingCommand)
            6 -> launchSharing()
            7 -> watchWindowLayout(input as ProducerScope<Any?>)
            8 -> produceAndEmit(input as CoroutineScope)
            9 -> loadInto()
            10 -> completeFromBlock(input as CoroutineScope)
            11 -> completeFuture(input as CoroutineScope)
            12 -> runWorker()
            13 -> taskForId()
            14 -> finishBroadcast()
            15 -> prepareChunks()
            16 -> runTask()
            17 -> onCameraSetChanged(input as List<*>)
            18 -> trackNetworkRequest(input as ProducerScope<Any?>)
            19 -> trackConstraints()
            20 -> collectData(input as FlowCollector<Any?>)
            21 -> updateData(input as CoroutineScope)
            22 -> watchFile(input as ProducerScope<Any?>)
            23 -> submitRequests()
            24 -> submitParameters()
            else -> cancelPendingCaptures()
        }
    }

    /**
     * Waits for every open camera to report closure and only then queues a single close-all
     * request. It returns only when that request's completion is done.
     */
    private suspend fun closeAllCameras(): Any? {
        val backend = thirdArg as CameraBackend
        // The set of open cameras is read while the backend lock is held, but the suspending waits
        // below happen after the lock is released, so a slow camera never blocks other users of
        // the lock.
        val cameras = synchronized(backend.lock) {
            backend.openCameras
        }
        for (camera in cameras) {
            Log.d("CXCP", "Camera2Backend#shutdownAsync: Awaiting closure from $camera")
            if (!camera.awaitClosed()) {
                Log.w("CXCP", "Failed to await closure from $camera!")
            }
        }
        Log.d("CXCP", "Camera2Backend#shutdownAsync: Closing all cameras (if any)")
        val deviceManager = backend.deviceManager
        // The shutdown signal is completed before the close-all request is queued, so anything
        // watching it already sees shutdown when the request is handled.
        deviceManager.owner.state.shutdown.complete(Unit)
        val request = CloseAllRequest()
        val completion = request.completion
        // When the request queue refuses the offer, the completion is finished here, so the await
        // below cannot hang forever.
        if (!deviceManager.requests.offer(request)) {
            Log.e("CXCP", "Camera close all request failed!")
            completion.complete(Unit)
        }
        completion.await()
        return Unit
    }

    private suspend fun forwardCameraState(): Any? {
        // Suspends until the actor's state flow ends. Each state value is forwarded through
        // MergedCollector together with the camera id string and the listener.
        val flow = (firstArg as MessageActor).state as Flow<Any?>
        flow.collect(MergedCollector(0, secondArg as String, thirdArg as StateListener))
        return Unit
    }

    /**
     * Is not suspending and returns null on every path. A failure is passed to the callback only
     * when CameraErrors maps the exception to a non-zero code, and it is marked as coming from a
     * camera2 exception.
     */
    private fun openCamera(): Any? {
        val callback = thirdArg as OpenCallback
        val cameraId = secondArg as String
        try {
            ((firstArg as CameraOpener).manager as CameraDeviceOpener).open(cameraId, callback)
            return null
        } catch (e: Exception) {
            Log.w("CXCP", "Failed to open " + CameraIdFormat.describe(cameraId), e)
            val errorCode = CameraErrors.codeOf(e)
            if (errorCode != 0) {
                callback.report(null, CameraFailure(FailureSource.CAMERA2_EXCEPTION, ErrorCode(errorCode), e, 2))
            }
            CameraErrors.codeOf(e)
            return null
        }
    }

    /**
     * Runs queued items one at a time. Each loop turn selects on whichever comes first: a new item
     * on the incoming channel, or completion of the job in flight. New items go to the pending
     * deque, and the oldest one is started only when no job is running. When the loop ends, the
     * queue is always finished with the failure, if any, and that failure is then rethrown to the
     * caller.
     */
    private suspend fun processQueue(scope: CoroutineScope): Any? {
        val processingQueue = thirdArg as ProcessingQueue
        val pending = processingQueue.pending as ArrayDeque<Any?>
        val current = Ref.ObjectRef<Deferred<Any?>?>()
        var failure: Throwable? = null
        while (scope.isActive) {
            try {
                // The await clause is registered only while a job exists, so with nothing in
                // flight the select waits on the channel alone.
                select<Any?> {
                    (processingQueue.incoming as ReceiveChannel<Any?>).onReceive(SuspendHandler(processingQueue, null, 5))
                    current.element?.onAwait(AwaitHandler(current, null, 1))
                }
            } catch (e: CancellationException) {
                Log.d("CXCP", "PruningProcessingQueue: Scope cancelled")
                break
            } catch (e: Throwable) {
                Log.e("CXCP", "Encountered exception during processing", e)
                failure = e
                break
            }
            // Start the oldest pending item once nothing is in flight.
            if (pending.isNotEmpty() && current.element == null) {
                val next = pending.first()
                // The item is removed from the deque only after its job is known not to be
                // cancelled. An item whose job was cancelled at once stays queued when the loop
                // exits.
                val job = scope.async(block = SuspendBlock(processingQueue, next, null, 7))
                if (job.isCancelled) {
                    Log.i("CXCP", "Unable to process $next due to Job cancellation")
                    break
                }
                pending.removeFirst()
                current.element = job
            }
        }
        ProcessingQueue.finish(processingQueue, failure)
        if (failure != null) {
            throw failure
        }
        return null
    }

    /**
     * Converts a suspending send into a ChannelResult. A failure of any kind inside send,
     * cancellation included, becomes a closed result that carries the cause, instead of being
     * thrown.
     */
    private suspend fun sendElement(): Any? {
        val channel = secondArg as SendChannel<Any?>
        val outcome = runCatching { channel.send(thirdArg) }
        return if (outcome.isSuccess) {
            ChannelResult.success(Unit)
        } else {
            ChannelResult.closed<Unit>(outcome.exceptionOrNull())
        }
    }

    /**
     * START copies upstream into the shared flow until upstream ends or the collection is
     * cancelled. STOP needs no work here because launchSharing cancels the running START when a
     * new command arrives. STOP_AND_RESET_REPLAY_CACHE only clears the replay cache.
     */
    private suspend fun handleSharingCommand(command: SharingCommand): Any? {
        val shared = thirdArg as MutableSharedFlow<Any?>
        when (command) {
            SharingCommand.START -> (secondArg as Flow<Any?>).collect(shared)
            SharingCommand.STOP -> {}
            SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> shared.resetReplayCache()
        }
        return Unit
    }

    /**
     * Picks how upstream is connected to the shared flow. Eagerly starts collecting at once.
     * Lazily first waits until the subscription count matches the CountPredicate, then collects
     * for good. For any other strategy, each new distinct command cancels the work of the previous
     * one through collectLatest, so a STOP stops an active START collection.
     */
    private suspend fun launchSharing(): Any? {
        val started = firstArg as SharingStarted
        val upstream = secondArg as Flow<Any?>
        val shared = thirdArg as MutableSharedFlow<Any?>
        when {
            started === SharingStarted.Eagerly -> upstream.collect(shared)
            started === SharingStarted.Lazily -> {
                shared.subscriptionCount.first(CountPredicate(2, null, 1))
                upstream.collect(shared)
            }
            else -> started.command(shared.subscriptionCount)
                .distinctUntilChanged()
                .collectLatest { command -> MultiStepCoroutine(5, null, upstream, shared).invoke(command) }
        }
        return Unit
    }

    /**
     * Registers a consumer that feeds the producer scope with the tracker's component for the
     * given activity. Callbacks run on the calling thread through the inline executor. It then
     * suspends until the producer is closed, and after that runs the close action built from the
     * tracker and the consumer.
     */
    private suspend fun watchWindowLayout(scope: ProducerScope<Any?>): Any? {
        val tracker = secondArg as i7.b_2
        val consumer = CameraConsumer(scope, 3)
        (tracker.c as j7.a_2).b(thirdArg as Activity, InlineExecutor(0), consumer)
        scope.awaitClose(i7.i_2(0, tracker, consumer))
        return Unit
    }

    /**
     * Starts the channel flow's producer in the given scope and re-emits every element it produces
     * to the collector, returning once that channel is exhausted.
     */
    private suspend fun produceAndEmit(scope: CoroutineScope): Any? {
        val collector = secondArg as FlowCollector<Any?>
        val flow = thirdArg as ChannelFlow<Any?>
        collector.emitAll(flow.produceImpl(scope))
        return Unit
    }

    /**
     * Stores the loaded value in the shared reference, so the caller reads it after this coroutine
     * has finished.
     */
    private suspend fun loadInto(): Any? {
        val target = secondArg as Ref.ObjectRef<Any?>
        target.element = (thirdArg as ValueLoader).load()
        return Unit
    }

    /**
     * Links a block's outcome to a deferred. Any throwable, cancellation included, completes the
     * deferred exceptionally instead of propagating from this coroutine.
     */
    private suspend fun completeFromBlock(scope: CoroutineScope): Any? {
        val deferred = secondArg as CompletableDeferred<Any?>
        val block = thirdArg as suspend CoroutineScope.() -> Any?
        val result = runCatching { block(scope) }
        val failure = result.exceptionOrNull()
        if (failure == null) {
            deferred.complete(result.getOrNull())
        } else {
            deferred.completeExceptionally(failure)
        }
        return Unit
    }

    /**
     * Reports a block's outcome to a future completer. A normal result sets the value, and
     * cancellation cancels the future.
     */
    private suspend fun completeFuture(scope: CoroutineScope): Any? {
        val completer = thirdArg as CallbackToFutureAdapter.Completer<Any?>
        try {
            val value = (secondArg as suspend CoroutineScope.() -> Any?)(scope)
            completer.set(value)
        } catch (e: CancellationException) {
            completer.setCancelled()
        } catch (e: Throwable) {
            completer.setException(e)
        }
        return Unit
    }

    /**
     * When spec.q is set and the device runs an API level below 31, it first runs DispatchedBlock
     * on the wrapper's executor and waits for it to finish. It then logs the start and returns
     * whatever p7.s0_2.a produces for the worker.
     */
    private suspend fun runWorker(): Any? {
        val worker = secondArg as o7.z_2
        val wrapper = firstArg as p7.r0_2
        val spec = wrapper.a
        if (spec.q && Build.VERSION.SDK_INT < 31) {
            val executor = wrapper.d.d as r0.e_2
            withContext(
                executor.asCoroutineDispatcher(),
                DispatchedBlock(worker, spec, thirdArg as x7.n_2, wrapper.b, null, 11),
            )
        }
        o7.a0_2.e().a(p7.s0_2.a, "Starting work for " + spec.c)
        return p7.s0_2.a(worker.A(), worker)
    }

    /**
     * Takes the call's argument as the task id. It looks for the task first in p8.f0_2.M's list k
     * under that object's lock p, and then in default shared preferences under the read lock J. It
     * returns the task encoded as JSON, or null when neither place has it.
     */
    private suspend fun taskForId(): Any? {
        val taskId = (secondArg as MethodCall).arguments as String
        Log.v("BackgroundDownloader", "Returning task for taskId $taskId")
        p8.f0_2.M?.p?.lock()
        var task: p8.o3_2? = null
        try {
            val holdingQueue = p8.f0_2.M
            task = if (holdingQueue != null) {
                // Only the first entry whose b.a equals the id counts, so later duplicates are
                // ignored.
                holdingQueue.k.filter { it.b.a == taskId }.map { it.b }.firstOrNull()
            } else {
                null
            }
            if (task == null) {
                val plugin = thirdArg as p8.f0_2
                val readLock = p8.f0_2.J.readLock()
                readLock.lock()
                try {
                    val preferences = PreferenceManager.getDefaultSharedPreferences(plugin.c)
                    task = ge.j.b(preferences)[taskId] as p8.o3_2?
                } finally {
                    readLock.unlock()
                }
            }
        } finally {
            // The lock taken on the first line is released here, after the fallback lookup has
            // also finished, so both lookups run while it is held.
            p8.f0_2.M?.p?.unlock()
        }
        return task?.let { Json.encodeToString(p8.o3_2.Companion.serializer(), it) }
    }

    /**
     * The pending broadcast result is finished in finally, so it is released even when building
     * the id list or the call with those ids throws.
     */
    private suspend fun finishBroadcast(): Any? {
        val pendingResult = thirdArg as BroadcastReceiver.PendingResult
        try {
            val taskIds = (secondArg as p8.n1_2).c().map { it.a }
            p8.f0_2.u.q(firstArg as Context, taskIds)
        } finally {
            pendingResult.finish()
        }
        return Unit
    }

    /**
     * Prepares a chunked download. When resuming, it restores the chunk list saved in runner.w and
     * adds up its byte total. For a fresh start, it checks the response, fixes the filename,
     * splits the content into byte ranges and queues one child task per range.
     */
    private suspend fun prepareChunks(): Any? {
        val connection = thirdArg as HttpURLConnection
        val runner = secondArg as p8.w2_2
        val statusSignal = runner.x
        val host = runner.a
        if (runner.d) {
            val stored = Json.decodeFromString(ListSerializer(p8.v0_2.Companion.serializer()), runner.w)
            runner.v = stored
            // Each range is inclusive at both ends, so chunks 0 to 99 and 100 to 149 add up to 100
            // + 50 = 150 bytes.
            var total = 0L
            for (chunk in stored) {
                total = total + chunk.f - chunk.e + 1L
            }
            runner.u = total
            return Unit
        }
        // Only 2xx responses can be split into chunks.
        val successCodes = listOf(200, 201, 202, 203, 204, 205, 206)
        // Any other status completes the status signal and stops here. The description prefers a
        // non-empty response body and otherwise falls back to the status message.
        if (connection.responseCode !in successCodes) {
            Log.i("TaskRunner", "Response code " + connection.responseCode + " for taskId " + host.p().a)
            val responseBody = p8.m4_2.j(connection)
            val responseCode = connection.responseCode
            val description = if (responseBody != null && responseBody.length > 0) {
                responseBody
            } else {
                connection.responseMessage
            }
            runner.k = p8.q3_2(p8.j1_2.httpResponse, responseCode, description)
            // A 404 keeps the body in runner.l and reports notFound. Every other rejected status
            // reports failed.
            if (connection.responseCode == 404) {
                runner.l = responseBody
                statusSignal.complete(p8.p4_2.notFound)
                return Unit
            }
            statusSignal.complete(p8.p4_2.failed)
            return Unit
        }
        // A missing name, or the "?" placeholder, means the name still has to be derived from the
        // response headers.
        val filename = ge.k_2.b(host.p().d).first as String?
        if (filename == null || filename == "?") {
            val task = host.p()
            host.d(task.f(host.s(), connection.headerFields, true))
            Log.d("TaskRunner", "Suggested filename for taskId " + host.p().a + ": " + host.p().d)
        }
        runner.g(connection.headerFields)
        runner.n = connection.responseCode
        runner.f(connection.headerFields)
        val task = host.p()
        val urls = task.c
        val headers = connection.headerFields
        val chunks = try {
            // Every URL gets task.g chunks. With 2 URLs and a g of 3, that makes 6 chunks.
            val numChunks = urls.size * task.g
            val contentLength = q3.e_2.j(headers, task)
            if (contentLength <= 0L) {
                throw IllegalStateException("Server does not provide content length - cannot chunk download. If you know the length, set Range or Known-Content-Length header")
            }
            runner.u = contentLength
            host.f(contentLength, 0L)
            try {
                // Chunking needs an Accept-Ranges header whose first value is "bytes". The key is
                // checked in both of the spellings shown.
                headers.entries.first {
                    (it.key == "accept-ranges" || it.key == "Accept-Ranges") && it.value.first() == "bytes"
                }
            } catch (e: NoSuchElementException) {
                throw IllegalStateException("Server does not accept ranges - cannot chunk download")
            }
            // The added 1 makes sure all chunks together cover the whole length. For 1000 bytes in
            // 3 chunks, the size is 334, which gives the ranges 0–333, 334–667 and 668–999,
            // because the last one is capped at length − 1.
            val chunkSize = contentLength / numChunks + 1L
            (0 until numChunks).map { index ->
                val url = urls[index % urls.size]
                // Each chunk gets its own task id with a random numeric suffix after a fixed
                // prefix.
                val chunkTaskId = "com.bbflight.background_downloader." + abs(Random.nextInt())
                val fromByte = index * chunkSize
                val toByte = min(fromByte + chunkSize - 1L, contentLength - 1L)
                p8.v0_2(task, url, chunkTaskId, fromByte, toByte)
            }
        } catch (e: NoSuchElementException) {
            error("Server does not provide content length - cannot chunk download. If you know the length, set Range or Known-Content-Length header")
        }
        runner.v = chunks
        for (chunk in chunks) {
            val parentTask = host.p()
            val chunkTaskJson = Json.encodeToString(p8.o3_2.Companion.serializer(), chunk.d)
            // Each child is sent on p8.b3.c as an "enqueueChild" message that carries the parent
            // task, the chunk's task as JSON and a callback object. The send suspends if that
            // channel cannot take it yet.
            p8.b3.c.send(p8.g0_2(parentTask, "enqueueChild", chunkTaskJson, p8.t2_2(runner, chunk, null)))
        }
        return Unit
    }

    /**
     * Starts a coroutine in a new Default scope, which the caller's cancellation does not stop. It
     * then lets a beforeTaskStart callback interrupt the task before running it. The final status
     * handling always runs in NonCancellable.
     */
    private suspend fun runTask(): Any? {
        val runner = thirdArg as p8.m4_2
        val host = runner.a
        CoroutineScope(Dispatchers.Default).launch(block = LaunchBlock(runner, null, 17))
        host.d(host.p())
        val callbacks = host.p().x
        // The interruption check runs only when the task defines the callback. If the check
        // returns a result, the task's status is posted from it, p8.f0_2.M is told about the task,
        // and the run ends without going through the finally below.
        if (callbacks != null && callbacks.a != null) {
            val interruption = p8.r0_2.a.b(host.s(), host.p()) as p8.t4_2?
            if (interruption != null) {
                Log.i("TaskRunner", "TaskId " + host.p().a + " interrupted by beforeTaskStart callback")
                of.a_2.q(
                    host.p(),
                    interruption.b,
                    runner.h(),
                    interruption.c,
                    interruption.d,
                    interruption.f,
                    interruption.e,
                    context = host.s(),
                )
                p8.f0_2.M?.g(host.p())
                return Unit
            }
        }
        val status = Ref.ObjectRef<Any?>()
        // The status defaults to failed, so any exception other than a tracked cancellation is
        // reported as failed.
        status.element = p8.p4_2.failed
        try {
            val task = ge.j.a(host.s(), host.p()) as p8.o3_2
            runner.a.d(task)
            host.t(host.o())
            val optionsJson = host.o()?.let { Json.encodeToString(p8.c2_2.Companion.serializer(), it) }
            host.l(optionsJson)
            // runner.r is true only when runner.q is zero or more and the options have an a value.
            runner.r = runner.q >= 0 && host.o()?.a != null
            runner.d = runner.d()
            Log.i("TaskRunner", (if (runner.d) "Resuming" else "Starting") + " task with taskId " + host.p().a)
            of.a_2.q(host.p(), p8.p4_2.running, runner.h(), context = host.s())
            if (!runner.d) {
                // A fresh start reports zero progress. A resumed task skips this, so its earlier
                // progress is not reset.
                of.a_2.k(host.p(), 0.0, runner.h(), -1L, -1.0, -1000L)
            }
            p8.t3_2.r(host, host.p(), p8.p4_2.running)
            status.element = p8.m4_2.a(runner)
        } catch (e: Exception) {
            Log.w("TaskRunner", "TaskRunner.run execution failed for taskId " + host.p().a + ": " + e)
            // A cancellation counts as canceled only when this task id is in p8.f0_2.B. Otherwise
            // it stays failed.
            if (e is CancellationException && p8.f0_2.B.contains(host.p().a)) {
                status.element = p8.p4_2.canceled
            }
            runner.l(e)
        } finally {
            // NonCancellable lets the final block run even when this coroutine has been cancelled.
            withContext(NonCancellable, SuspendBlock(runner, status, null, 22))
        }
        return Unit
    }

    /**
     * Ignores updates while monitoring is stopped. The first accepted camera set starts a fresh
     * query and waits for it instead of being applied directly. Every later set is passed straight
     * to updateCameras.
     */
    private suspend fun onCameraSetChanged(cameras: List<*>): Any? {
        val firstUpdate = thirdArg as Ref.BooleanRef
        val source = secondArg as PresenceSource
        Log.d("PipePresenceSrc", "Flow emitted new camera set: " + cameras.joinToString())
        if (!source.monitoring.get()) {
            Log.d("PipePresenceSrc", "Ignoring camera update because monitoring is stopped.")
        } else if (!firstUpdate.element) {
            source.updateCameras(cameras, null)
        } else {
            Log.i("PipePresenceSrc", "Handling first camera set, triggering fresh query.")
            QueryAwaiter.await(source.freshQuery())
            // The flag is cleared only after the fresh query returns, so if that query throws, the
            // next update is treated as first again.
            firstUpdate.element = false
        }
        return Unit
    }

    /**
     * Turns network request callbacks into a producer that stays open until closed. With no
     * request, the producer closes at once. API 30 and above use s7.g_2.a. Older levels register
     * the callback directly.
     */
    private suspend fun trackNetworkRequest(scope: ProducerScope<Any?>): Any? {
        val controller = thirdArg as s7.d_2
        val connectivityManager = controller.a
        val request = (secondArg as o7.g_2).a()
        if (request == null) {
            scope.close()
            return Unit
        }
        val job = scope.launch(block = SuspendBlock(controller, scope, null, 27))
        val onConstraintState = RenderCallback(5, job, scope)
        val unregister: () -> Unit = if (Build.VERSION.SDK_INT >= 30) {
            s7.g_2.a(connectivityManager, request, onConstraintState)
        } else {
            val callback = h9.r_2(onConstraintState)
            val registered = Ref.BooleanRef()
            try {
                o7.a0_2.e().a(s7.i_2.a, "NetworkRequestConstraintController register callback")
                connectivityManager.registerNetworkCallback(request, callback)
                registered.element = true
            } catch (e: RuntimeException) {
                // Only an exception whose class name ends in TooManyRequestsException is
                // tolerated, and it is turned into the s7.b_2(7) state. Any other runtime
                // exception is rethrown.
                if (!e.javaClass.name.endsWith("TooManyRequestsException")) {
                    throw e
                }
                o7.a0_2.e().b(s7.i_2.a, "NetworkRequestConstraintController couldn't register callback", e)
                onConstraintState.invoke(s7.b_2(7))
            }
            // The returned unregister action captures the registered flag together with the
            // manager and the callback.
            BeautyAction(registered, connectivityManager, callback, 2)
        }
        // The unregister action runs once the producer is closed or cancelled.
        scope.awaitClose(CloseAction(1, unregister))
        return Unit
    }

    private suspend fun trackConstraints(): Any? {
        val spec = secondArg as w7.o_2
        (firstArg as qh.d_2).b(spec).collect(MergedCollector(5, thirdArg as s7.f_2, spec))
        return Unit
    }

    /**
     * Reads the store's current state on the store's own context. A d_2 state emits its value,
     * while e1_2 fails at once, v0_2 rethrows the failure it holds, and k0_2 ends the flow without
     * emitting. After the first emission, every later update from the combined flow is emitted
     * until that flow ends.
     */
    private suspend fun collectData(collector: FlowCollector<Any?>): Any? {
        val store = thirdArg as w2.z_2
        val state = withContext(store.c.coroutineContext, w2.n_2(store, null, 2)) as w2.d1_2
        if (state is w2.d_2) {
            collector.emit(state.b)
        } else {
            if (state is w2.e1_2) {
                error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            }
            if (state is w2.v0_2) {
                throw state.b
            }
            if (state is w2.k0_2) {
                return Unit
            }
        }
        val updates = hj.n_2(
            MappedFlow(
                hj.r_2(
                    hj.p_2(2, hj.p_2(0, w2.n_2(store, null, 0), store.h.a), FlowPredicate(2, null, 5)),
                    SuspendHandler(state, null, 13),
                    1,
                ),
                2,
            ),
            w2.o_2(store, null),
        )
        collector.emitAll(updates)
        return Unit
    }

    /**
     * Queues an update message that holds the transform, the acknowledgement, the value of
     * store.h.a() and the caller's context, then waits for the acknowledgement's result. A closed
     * channel throws its cause, or a ClosedSendChannelException if there is none. Any other failed
     * send breaks the check.
     */
    private suspend fun updateData(scope: CoroutineScope): Any? {
        val store = secondArg as w2.z_2
        val ack = CompletableDeferred<Any?>()
        val message = w2.m0_2(thirdArg as suspend (Any?) -> Any?, ack, store.h.a(), scope.coroutineContext)
        val actor = store.l
        val result = (actor.messages as SendChannel<Any?>).trySend(message)
        if (result.isClosed) {
            throw result.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
        }
        check(result.isSuccess)
        // The first queued message starts the consumer.
        if ((actor.state as m5.c_2).b.getAndIncrement() == 0) {
            (actor.scope as CoroutineScope).launch(block = w2.e_2(actor, null, 3))
        }
        return ack.await()
    }

    /**
     * Adds an observer to a watcher shared by every file in the same directory, keyed by the
     * canonical parent path. The watcher starts only when it gains its first observer. The map is
     * updated under w2.u0_2.b.
     */
    private suspend fun watchFile(scope: ProducerScope<Any?>): Any? {
        val file = thirdArg as File
        val observer = w2.t0_2(file, scope, 0)
        val path = file.parentFile.canonicalFile.path
        synchronized(w2.u0_2.b) {
            val watchers = w2.u0_2.c
            val watcher = watchers.getOrPut(path) { w2.u0_2(path) }
            watcher.a.add(observer)
            if (watcher.a.size == 1) {
                watcher.startWatching()
            }
        }
        val handle = ObserverHandle(1, path, observer)
        // The first Unit is sent right after registration, so collectors read the file once before
        // any change event arrives.
        scope.send(Unit)
        // After the producer closes, the handle runs with the path and the observer.
        scope.awaitClose(CloseCallback(handle, 9))
        return Unit
    }

    /**
     * Submits the requests with the config through the session's processor and returns the awaited
     * result.
     */
    private suspend fun submitRequests(): Any? {
        return CaptureSession.processorOf(firstArg as CaptureSession)
            .submit(secondArg as List<*>, thirdArg as CaptureConfig)
            .await()
    }

    /**
     * Sends the parameters and the map to the session's processor and returns the awaited result.
     */
    private suspend fun submitParameters(): Any? {
        return CaptureSession.processorOf(firstArg as CaptureSession)
            .update(secondArg as CaptureParameters, thirdArg as Map<*, *>)
            .await()
    }

    /**
     * Empties the pending queue while holding the queue's mutex, so no other holder of that mutex
     * can add to or read from it during the drain.
     */
    private suspend fun cancelPendingCaptures(): Any? {
        val requestQueue = thirdArg as RequestQueue
        val mutex = requestQueue.mutex
        mutex.lock()
        try {
            // Fail every request that was still waiting when the queue was reset.
            while (!requestQueue.pending.isEmpty()) {
                val request = requestQueue.pending.poll()
                // Each waiting request fails with a CaptureException that uses code 3. A null poll
                // result, or a request without a result, is skipped.
                request?.result?.completeExceptionally(
                    CaptureException(3, "Capture request is cancelled due to a reset", null),
                )
            }
        } finally {
            mutex.unlock(null)
        }
        return Unit
    }
}
