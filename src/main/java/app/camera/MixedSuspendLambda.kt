/*
 * Runs one of several suspend bodies, chosen by kind: camera status fan-out, camera device setup
 * with error-code translation, queue pruning, two blocking-call wrappers, work-task lookup and
 * cancellation, content and URL access, camera list refresh, store-version and frame-rate checks,
 * capture-control updates and migration-key checks. Callers go through invoke, which builds a
 * fresh instance with create and then runs invokeSuspend on that instance directly. Each instance
 * carries two slots, value and argument, whose types depend on kind. Kinds 5, 6, 7, 13 and 18 fill
 * value from the parameter passed to create rather than from the captured slot.
 */
package app.camera

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CaptureRequest
import android.net.Uri
import android.util.Log
import capture.CaptureRequestMapper
import com.evvemex.beauty.texture.render.CompletionCallback
import com.google.firebase.sessions.api.FirebaseSessionsDependencies
import config.ConfigUpdate
import config.ReleaseDateComputation
import control.CaptureControlState
import control.SessionConfigurator
import control.UpdateMode
import control.UpdateTag
import core.CameraInactiveException
import core.CameraUseCase
import datastore.LoadedState
import datastore.StoreState
import downloader.DownloadWorker
import identity.CameraIdentifierFactory
import migration.MigrationKeys
import pipe.CameraIdFormatter
import pipe.CameraStatusEvent
import preferences.PreferenceSnapshot
import presence.CameraPresenceSource
import presence.StreamConfigResolver
import pruning.PruningProcessingQueue
import scheduler.WorkScheduler
import setup.DeviceSetupEntry
import setup.DeviceSetupGroup
import work.WorkTaskQueries
import java.net.Proxy
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

class MixedSuspendLambda : ji.i_2, ri.p_2 {
    // Selects which of the merged suspend bodies runs.
    val kind: Int
    /**
     * Holds the first captured object, or, for kinds 5, 6, 7, 13 and 18, the parameter that create
     * received; invokeSuspend casts it to the type its kind expects.
     */
    var value: Any? = null
    /**
     * The second captured object; create copies it unchanged into every new instance of the same
     * kind.
     */
    val argument: Any?

    constructor(argument: ri.p_2, completion: hi.c_2?) : super(2, completion) {
        this.kind = 7
        this.argument = argument as ji.i_2
    }

    /**
     * Used for kinds that capture a single object; value stays null until create assigns it.
     */
    constructor(p1: Any?, completion: hi.c_2?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.argument = p1
    }

    /**
     * Two-capture form with value first; kinds 15 and 16 use the completion-first overload below
     * instead.
     */
    constructor(p0: Any?, p1: Any?, completion: hi.c_2?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.value = p0
        this.argument = p1
    }

    /**
     * Same assignments as the previous constructor, only the parameter order differs.
     */
    constructor(completion: hi.c_2?, p0: Any?, p1: Any?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.value = p0
        this.argument = p1
    }

    /**
     * For most kinds the value parameter is ignored and both captured slots are copied, so
     * repeated calls rebuild the same work; kinds 5, 6, 7, 13 and the fallback kind 18 store the
     * parameter as the new value.
     */
    override fun create(value: Any?, completion: hi.c_2): hi.c_2 =
        when (kind) {
            0 -> MixedSuspendLambda(this.value as CameraStatusListener?, this.argument as CameraStatusEvent?, completion, 0)
            1 -> MixedSuspendLambda(this.value as CameraStatusHub?, this.argument as CameraStatusEvent?, completion, 1)
            2 -> MixedSuspendLambda(this.value as PendingCameraSession?, this.argument as SessionCallback?, completion, 2)
            3 -> MixedSuspendLambda(this.value as String?, this.argument as CameraDeviceSetupSource?, completion, 3)
            4 -> MixedSuspendLambda(this.value as CameraLookup?, this.argument as String?, completion, 4)
            5 -> MixedSuspendLambda(this.argument as PruningProcessingQueue?, completion, 5).also { it.value = value }
            6 -> MixedSuspendLambda(this.argument as com.google.firebase.sessions.api.a_2?, completion, 6).also { it.value = value }
            7 -> MixedSuspendLambda(this.argument as ri.p_2, completion).also { it.value = value }
            8 -> MixedSuspendLambda(this.value as WorkTaskQueries?, this.argument as String?, completion, 8)
            9 -> MixedSuspendLambda(this.value as DownloadWorker?, this.argument as String?, completion, 9)
            10 -> MixedSuspendLambda(this.value as Context?, this.argument as Uri?, completion, 10)
            11 -> MixedSuspendLambda(this.value as URL?, this.argument as Proxy?, completion, 11)
            12 -> MixedSuspendLambda(this.value as CameraPresenceSource?, this.argument as androidx.concurrent.futures.k_2?, completion, 12)
            13 -> MixedSuspendLambda(this.argument as StoreState?, completion, 13).also { it.value = value }
            14 -> MixedSuspendLambda(this.value as SessionConfigurator?, this.argument as List<*>?, completion, 14)
            15 -> MixedSuspendLambda(completion, this.value as Set<*>?, this.argument as CaptureControlState?, 15)
            16 -> MixedSuspendLambda(completion, this.value as CaptureControlState?, this.argument as Ref.LongRef?, 16)
            17 -> MixedSuspendLambda(this.value as StreamConfigResolver?, this.argument as ConfigUpdate?, completion, 17)
            else -> MixedSuspendLambda(this.argument as Set<*>?, completion, 18).also { it.value = value }
        }

    /**
     * Invocation never reuses this instance: it always goes through create first, so the captured
     * slots stay untouched between calls.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        // These kinds drop whatever invokeSuspend returns and always hand back di.f0_2.a.
        0, 1, 2, 12, 15, 16, 17 -> {
            (create(p1 as ej.c0_2?, p2 as hi.c_2) as MixedSuspendLambda).invokeSuspend(di.f0_2.a)
            di.f0_2.a
        }
        // Kind 5 passes p1 uncast because its body appends it to the pruning buffer as-is.
        5 -> {
            (create(p1, p2 as hi.c_2) as MixedSuspendLambda).invokeSuspend(di.f0_2.a)
            di.f0_2.a
        }
        // Kind 13 returns the Boolean version comparison from invokeSuspend.
        13 -> (create(p1 as StoreState?, p2 as hi.c_2) as MixedSuspendLambda).invokeSuspend(di.f0_2.a)
        // These kinds return the body's own result, such as the device setup group, lookup result,
        // URL connection or frame-rate check.
        3, 4, 6, 7, 8, 9, 10, 11, 14 -> (create(p1 as ej.c0_2?, p2 as hi.c_2) as MixedSuspendLambda).invokeSuspend(di.f0_2.a)
        else -> (create(p1 as PreferenceSnapshot?, p2 as hi.c_2) as MixedSuspendLambda).invokeSuspend(di.f0_2.a)
    }

    override fun invokeSuspend(result: Any): Any? {
        when (kind) {
            // Forwards the status of the captured event to one listener.
            0 -> {
                fe.h9_2.b(result)
                (value as CameraStatusListener).onCameraStatus((argument as CameraStatusEvent).status)
                return di.f0_2.a
            }
            // Sends the same status to every listener in the hub, casting each one to
            // CameraStatusObserver; an empty list does nothing.
            1 -> {
                fe.h9_2.b(result)
                val targets = (value as CameraStatusHub).listeners
                for (target in targets) {
                    (target as CameraStatusObserver).onCameraStatus((argument as CameraStatusEvent).status)
                }
                return di.f0_2.a
            }
            // Both calls are skipped when their captured object is null, so a missing session
            // still lets the callback run.
            2 -> {
                fe.h9_2.b(result)
                (value as PendingCameraSession?)?.release()
                (argument as SessionCallback?)?.onComplete(null)
                return di.f0_2.a
            }
            // Builds a group of device setup entries for targetId from the primary and secondary
            // sources, translating failures into callback error codes.
            3 -> {
                fe.h9_2.b(result)
                val targetId = value as String?
                Log.d("CXCP", "Initializing CameraDeviceSetupCompat for ${CameraIdFormatter.format(targetId)}")
                val b = argument as CameraDeviceSetupSource
                val callback = b.errorListener
                var setup: Any? = null
                // If a source is null it is left out; with neither present the group is built from
                // an empty list.
                try {
                    val dep = b.setupFactory.value
                    val supported = ArrayList<Any?>()
                    val primary = dep.primary
                    if (primary != null) {
                        supported.add(DeviceSetupEntry(primary.manager, targetId))
                    }
                    val secondary = dep.secondary
                    if (secondary != null) {
                        // An UnsupportedOperationException from the secondary entry is swallowed,
                        // leaving a group with only the primary entry.
                        try {
                            supported.add(DeviceSetupEntry(secondary.manager, targetId))
                        } catch (e: UnsupportedOperationException) {
                            // skip
                        }
                    }
                    setup = DeviceSetupGroup(supported)
                } catch (e: Exception) {
                    // 翻译为 CXCP 错误码
                    when (e) {
                        is CameraAccessException -> {
                            Log.w("CXCP", "Failed to execute call: Camera encountered an error: ${e.message}")
                            val code = when (e.reason) {
                                CameraAccessException.CAMERA_DISABLED -> 3
                                CameraAccessException.CAMERA_DISCONNECTED -> 6
                                CameraAccessException.CAMERA_ERROR -> 0
                                CameraAccessException.CAMERA_IN_USE -> 1
                                CameraAccessException.MAX_CAMERAS_IN_USE -> 2
                                else -> {
                                    Log.w("CXCP", "Unexpected CameraAccessException: $e")
                                    11
                                }
                            }
                            callback.onCameraError(code, targetId, true)
                        }
                        is IllegalArgumentException,
                        is SecurityException,
                        is UnsupportedOperationException,
                        is NullPointerException -> {
                            Log.w("CXCP", "Failed to execute call: Unexpected exception: ${e.message}")
                            callback.onCameraError(9, targetId, false)
                        }
                        is IllegalStateException -> {
                            Log.d("CXCP", "Failed to execute call: Camera may be closed")
                        }
                        else -> throw e
                    }
                }
                // Null whenever the try block failed, since setup is assigned only after the group
                // is built.
                return setup
            }
            4 -> {
                fe.h9_2.b(result)
                // Returns the lookup result directly; a null id is passed through unchanged.
                return (value as CameraLookup).find(argument as String?)
            }
            // Puts the new item into the buffer first, then drains every item the channel yields
            // until it returns gj.p_2, so the prune callback sees the new item followed by drained
            // items in order.
            5 -> {
                fe.h9_2.b(result)
                val newItem = value
                val b = argument as PruningProcessingQueue
                val temp = b.buffer as ei.i_2
                temp.addLast(newItem)
                val queue = b.channel as gj.j
                // Each drained element goes through gj.q_2.a before it is buffered.
                var current = queue.d()
                while (current !is gj.p_2) {
                    gj.q_2.a(current)
                    temp.addLast(current)
                    current = queue.d()
                }
                Log.d("CXCP", "PruningProcessingQueue: Pruning $temp")
                (b.onPrune as ri.l_2).invoke(temp)
                return di.f0_2.a
            }
            // Runs FirebaseSessionsDependencies.a on this thread using the scope's context, and
            // reports an interruption as a cancellation whose cause is the InterruptedException.
            6 -> {
                fe.h9_2.b(result)
                val coroutineContext = (value as ej.c0_2).coroutineContext
                val dependency = argument as com.google.firebase.sessions.api.a_2
                try {
                    val eventLoop = ej.g2_2()
                    eventLoop.f = ej.g0_2.s(ej.g0_2.p(coroutineContext), true, eventLoop)
                    val field = ej.g2_2.p
                    // Arms interruption of this thread before running the blocking call.
                    while (true) {
                        val state = field.get(eventLoop)
                        if (state != 0) {
                            if (state != 2 && state != 3) {
                                ej.g2_2.l(state)
                            }
                        } else if (!field.compareAndSet(eventLoop, state, 0)) {
                            continue
                        }
                        try {
                            return FirebaseSessionsDependencies.a(dependency.a)
                        } finally {
                            // eventLoop.k runs whether the call returned or threw.
                            eventLoop.k()
                        }
                    }
                } catch (e: InterruptedException) {
                    throw CancellationException("Blocking call was interrupted due to parent cancellation")
                        .apply { initCause(e) }
                }
            }
            // Starts DeferredCompleter undispatched on the context's dispatcher, then blocks
            // through ej.g0_2.B until deferred finishes; the dispatcher lookup uses !!, so a
            // context without that element throws.
            7 -> {
                fe.h9_2.b(result)
                val context = (value as ej.c0_2).coroutineContext
                val dispatcher = context.get(hi.d_2.a)!! as ej.y_2
                val deferred = ej.u_2()
                ej.g0_2.w(
                    ej.d1_2.a,
                    dispatcher,
                    ej.e0_2.UNDISPATCHED,
                    DeferredCompleter(deferred, argument as ri.p_2, null)
                )
                // An InterruptedException does not end the wait: the loop checks completion again
                // and retries, and once deferred is complete deferred.t() supplies the result.
                while (!deferred.isCompleted()) {
                    try {
                        return ej.g0_2.B(
                            dispatcher,
                            DeferredAwaiter(deferred, null, 1)
                        )
                    } catch (e: InterruptedException) {
                        // retry
                    }
                }
                return deferred.t()
            }
            8 -> {
                fe.h9_2.b(result)
                // Looks up tasks tagged "taskId=<id>" and blocks the coroutine's thread on the
                // future; a null id produces the tag "taskId=null".
                return (value as WorkTaskQueries).queryByTag("taskId=${argument as String?}").future.get()
            }
            9 -> {
                // Uses the same tag format as kind 8, so cancellation targets the tasks that query
                // finds.
                val taskId = argument as String?
                fe.h9_2.b(result)
                val context = (value as DownloadWorker).applicationContext
                val operation1 = WorkScheduler.getInstance(context).cancelByTag("taskId=$taskId")
                // Any failure while waiting on the cancellation is logged with the operation
                // rather than rethrown.
                return try {
                    operation1.state.future.get()
                } catch (t: Throwable) {
                    Log.w("BackgroundDownloader", "Could not kill task wih id $taskId in operation: $operation1")
                }
            }
            10 -> {
                fe.h9_2.b(result)
                // Reads only the "_data" column of the first row; a null cursor or an empty result
                // leaves filePath null.
                val projection = arrayOf("_data")
                val cursor = (value as Context).contentResolver.query(argument as Uri, projection, null, null, null)
                var filePath: String? = null
                // use closes the cursor even when getColumnIndexOrThrow throws for a missing
                // column.
                cursor?.use {
                    if (it.moveToFirst()) {
                        filePath = it.getString(it.getColumnIndexOrThrow("_data"))
                    }
                }
                return filePath
            }
            11 -> {
                fe.h9_2.b(result)
                // A null proxy falls back to Proxy.NO_PROXY, which opens a direct connection.
                return (value as URL).openConnection((argument as Proxy?) ?: Proxy.NO_PROXY)
            }
            // Reads the system camera ID list, updates the source and reports the outcome through
            // the completer in both the success and failure branches.
            12 -> {
                val completer = argument as androidx.concurrent.futures.k_2
                val source = value as CameraPresenceSource
                fe.h9_2.b(result)
                try {
                    val systemCameraIds = source.cameraManager.cameraIdList.toList()
                    // IDs that fail with IllegalArgumentException are logged and dropped, so the
                    // list can be shorter than the system list.
                    val mappedList = systemCameraIds.mapNotNull { id ->
                        try { CameraIdentifierFactory.create(id, null, null) }
                        catch (e: IllegalArgumentException) {
                            Log.w("PipePresenceSrc", "Could not create CameraIdentifier for system ID: $id", e)
                            null
                        }
                    }
                    Log.d("PipePresenceSrc", "[FetchData] Refreshed camera list from hardware: $mappedList")
                    // Success updates the source with the list and a null error; failure below
                    // updates it with a null list and the exception.
                    source.update(mappedList, null)
                    completer.b(mappedList)
                } catch (e: Exception) {
                    Log.e("PipePresenceSrc", "[FetchData] Failed to refresh camera list from hardware.", e)
                    source.update(null, e)
                    completer.d(e)
                }
                return di.f0_2.a
            }
            13 -> {
                fe.h9_2.b(result)
                // True only for a LoadedState whose version is at most the other state's version:
                // versions 3 against 5 give true, 6 against 5 give false, and a state that is not
                // loaded gives false.
                val state = value as StoreState
                return state is LoadedState && state.version <= (argument as StoreState).version
            }
            14 -> {
                fe.h9_2.b(result)
                // Adds each use case's stream spec to one computation and checks whether the built
                // frame-rate range's upper bound exceeds 30; an upper bound of 30 gives false.
                val episodes = argument as List<*>
                val releaseDateComputation = ReleaseDateComputation()
                for (episode in episodes) {
                    releaseDateComputation.add((episode as CameraUseCase).streamSpec)
                }
                return (releaseDateComputation.build().setting.frameRateRange().upper as Number).toInt() > 30
            }
            15 -> {
                fe.h9_2.b(result)
                val candidates = value as Set<*>
                // An empty candidate set returns early and leaves the capture mode unchanged.
                if (candidates.isEmpty()) return di.f0_2.a
                val resolver = StreamConfigResolver(candidates, true)
                val state = resolver.combination.value
                val facing = if (state.isSupported()) resolver.resolved.value else null
                // A missing resolution, null setting or mode -1 all fall back to 1; for example,
                // captureMode -1 becomes 1.
                val facingValue = if (facing != null) {
                    facing.setting?.captureMode?.takeIf { it != -1 } ?: 1
                } else 1

                val b = argument as CaptureControlState
                val shouldRefresh: Boolean
                // The compare and set happen under the lock so concurrent callers cannot both see
                // a stale mode; update then runs outside the lock and only when the mode changed.
                synchronized(b.lock) {
                    val controller = b
                    shouldRefresh = if (controller.captureMode != facingValue) {
                        controller.captureMode = facingValue
                        true
                    } else false
                }
                if (shouldRefresh) {
                    b.update()
                }
                return di.f0_2.a
            }
            16 -> {
                fe.h9_2.b(result)
                val controller = value as CaptureControlState
                val scheduledVersion = (argument as Ref.LongRef).element
                val session = controller.session
                // A null session fails the controller instead of sending a request.
                if (session == null) {
                    controller.fail(CameraInactiveException("Camera is not active."))
                } else {
                    val isSameVersion = synchronized(controller.lock) { scheduledVersion == controller.version }
                    // If the version changed after this work was scheduled, nothing is sent and a
                    // newer run is expected to handle the current state.
                    if (isSameVersion) {
                        var stabilizing: Int
                        var facing: Int
                        var flash: Boolean
                        var test: Int?
                        var httpPort: Int?
                        synchronized(controller.lock) {
                            stabilizing = controller.flashMode
                            facing = controller.captureMode
                            flash = controller.torchEnabled
                            test = controller.aeModeOverride
                            httpPort = controller.afModeOverride
                        }
                        val aspectRatio = controller.resolveAeMode(stabilizing, flash, test)

                        // An afModeOverride wins; otherwise captureMode picks the AF mode, and
                        // unsupported choices fall back to 4, then 1, then 0. Example: captureMode
                        // 3 on a camera offering AF modes 1 and 4 sends 4.
                        val stabilizationMode = httpPort ?: when (facing) {
                            1 -> 4  // CONTROL_AF_MODE_CONTINUOUS_PICTURE
                            3 -> 3  // CONTROL_AF_MODE_CONTINUOUS_VIDEO
                            else -> 4
                        }

                        // Build AE/AF/AWB request settings
                        val requestedControls = arrayOf(
                            di.n_2(
                                CaptureRequest.CONTROL_AE_MODE,
                                CaptureRequestMapper.aeMode(controller.camera.metadata, aspectRatio)
                            ),
                            di.n_2(
                                CaptureRequest.CONTROL_AF_MODE,
                                if (CaptureRequestMapper.afModes(controller.camera.metadata).contains(stabilizationMode))
                                    stabilizationMode
                                else if (CaptureRequestMapper.afModes(controller.camera.metadata).contains(4)) 4
                                else if (CaptureRequestMapper.afModes(controller.camera.metadata).contains(1)) 1
                                else 0
                            ),
                            di.n_2(
                                CaptureRequest.CONTROL_AWB_MODE,
                                if (CaptureRequestMapper.awbModes(controller.camera.metadata).contains(1) ||
                                    CaptureRequestMapper.awbModes(controller.camera.metadata).contains(1)
                                ) 1 else 0
                            )
                        )
                        val map = ei.l0_2.d(*requestedControls)

                        try {
                            // The pending results list is copied under the lock, and that snapshot
                            // with the controller is what the completion callback receives.
                            val result = session.submit(map, UpdateMode.DEFAULT, UpdateTag.DEFAULT_TAG)
                            val subscriberSnapshot = synchronized(controller.lock) {
                                ei.y_2.S(controller.pendingResults)
                            }
                            result.invokeOnCompletion(
                                CompletionCallback(16, subscriberSnapshot, controller)
                            )
                        } catch (e: Exception) {
                            controller.fail(e)
                        }
                    }
                }
                return di.f0_2.a
            }
            17 -> {
                fe.h9_2.b(result)
                val controller = value as StreamConfigResolver
                val scheduledVersion = (argument as ConfigUpdate).config
                // Applies the config carried by the update to the resolver.
                controller.applyConfig(scheduledVersion)
                return di.f0_2.a
            }
            else -> {
                fe.h9_2.b(result)
                // Compares requested keys with the snapshot's key names: supported {a, b} and
                // requested {a, c} give true; requested {a} gives false.
                val supported = (value as PreferenceSnapshot).asMap().keys.map { it.name }
                val requested = argument as Set<*>
                // Identity with MigrationKeys.ALL returns true without checking names; each
                // requested element is cast to String.
                return requested === MigrationKeys.ALL || requested.any { (it as String) !in supported }
            }
        }
    }
}
