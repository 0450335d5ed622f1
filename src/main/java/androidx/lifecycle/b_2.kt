/*
 * Packs a small task code a and two operands into one Runnable. run switches on a, casts b and c
 * to the types that branch expects and passes them on, so a wrong pairing fails with a
 * ClassCastException when the task runs, not when it is built. Most branches make a single call.
 * The longer ones compress an image from a positional argument list, react to a video source
 * changing state, move a queued task into the active set, and shut down a runtime through the
 * private a(). The three fields are final and run never changes them.
 */
package androidx.lifecycle

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.concurrent.futures.k_2

import backnav.BackDispatcher
import backnav.HostActivity

import bitmaps.BitmapBuffer

import com.evvemex.beauty.texture.output.audio.RecorderAudioEncoder
import com.evvemex.beauty.texture.pipeline.OffscreenRenderPipeline
import com.evvemex.beauty.ui.utils.device.DeviceScoreUtils
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.google.firebase.perf.config.DeviceCacheManager
import com.google.firebase.perf.metrics.AppStartTrace
import com.google.firebase.perf.v1.TraceMetric
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.`RemoteConfigKt$configUpdates$1$registration$1`
import com.obmefen.flutter_callkit_incoming.FlutterCallkitIncomingPlugin

import compress.CompressHandler
import compress.ResultHandler

import compressconfig.PluginConfig

import compressformat.FormatHandler

import compressformats.FormatRegistry

import core.CoreRuntime
import core.OutputConfig
import core.Releasable
import core.ThreadExecutor

import devicehandles.DeviceHandle

import devices.DeviceManager

import events.SessionEvent

import exif.ExifData

import filter.IdFilter

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.z_2

import lazyinit.LazyRef

import logging.DebugLog
import logging.TaggedLog

import media.MediaTimeline

import player.GuardedTask
import player.PlayerCore

import playlist.PlaylistItem
import playlist.PlaylistRequest
import playlist.PlaylistSource

import playlisttracking.PlaylistBundle

import queueing.QueuedTask
import queueing.Slot
import queueing.SlotOwner
import queueing.TaskQueue

import recording.GroupListener
import recording.OutputSpec
import recording.RecordingController
import recording.RecordingEvent
import recording.RecordingSession
import recording.SourceState
import recording.VideoRecorder

import sessions.ManagedSessionGroup
import sessions.SessionCallback
import sessions.SessionGroup
import sessions.SessionToken

import state.StateMonitor
import state.StateTracker

import tasks.TaskScope
import tasks.TaskScopes

import updates.UpdateChannel

/**
 * Runs one of several small tasks, picked by [a], on the objects [b] and [c].
 */
class b_2(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?) : Runnable {

    /** Closes the runtime's graph context once, stops its thread and completes the future in [c]. */
    private fun a() {
        // Both casts come first, so a wrong operand fails before any state is touched.
        val runtime = b as CoreRuntime
        @Suppress("UNCHECKED_CAST")
        val completer = c as k_2<Any?>
        val context = runtime.context
        // getAndSet(true) lets only the first caller clear the tracker, monitor and device
        // manager. Later calls skip to the thread shutdown and still reach completer.b.
        if (!(context.closed as AtomicBoolean).getAndSet(true)) {
            val tracker = context.stateTracker as StateTracker
            tracker.active = false
            // active is set false before the lock is taken; current, count and pending are then
            // cleared together under the tracker's lock.
            synchronized(tracker.lock) {
                tracker.current = null
                tracker.count = 0
                tracker.pending.clear()
            }
            (context.monitor as StateMonitor).reset()
            // The manager is touched only if its lazy value already exists, so closing never
            // creates one just to release it.
            if ((context.deviceManager as LazyRef<*>).isInitialized()) {
                val manager = (context.deviceManager as LazyRef<*>).getValue() as DeviceManager
                synchronized(manager.lock) {
                    // A manager that is already released throws here, and the exception leaves a()
                    // before completer.b is reached.
                    if (manager.released) {
                        throw IllegalStateException("Check failed.")
                    }
                    (manager.registry.current.get() as DeviceHandle).release()
                    manager.released = true
                }
            }
        }
        val handlerThread = runtime.handlerThread
        // Executor shutdown and quit run only when a handler thread exists. Only a ThreadExecutor
        // is shut down, and the isShutdown check under its lock keeps shutdown from being called
        // twice.
        if (handlerThread != null) {
            val executor = runtime.executor
            if (executor is ThreadExecutor) {
                synchronized(executor.lock) {
                    if (!executor.delegate.isShutdown) {
                        executor.delegate.shutdown()
                    }
                }
            }
            handlerThread.quit()
        }
        // This runs last, after both the graph cleanup and the thread shutdown, with null as its
        // argument.
        completer.b(null)
    }

    override fun run() {
        when (a) {
            0 -> {
                DispatchQueue.a(b as DispatchQueue?, c as Runnable?)
            }

            1 -> {
                val buffer = b as BitmapBuffer
                val bitmap = c as Bitmap
                buffer.queue.put(bitmap)
            }

            2 -> {
                val handler = b as CompressHandler
                val context = c as Context?
                val list = handler.call.arguments as List<*>
                val bytes = list[0] as ByteArray
                var width = list[1] as Int
                val height = list[2] as Int
                val quality = list[3] as Int
                val rotate = list[4] as Int
                val autoRotate = list[5] as Boolean
                val format = list[6] as Int
                val keepExif = list[7] as Boolean
                val sampleSize = list[8] as Int
                var exifRotation = 0
                if (autoRotate) {
                    try {
                        exifRotation = ExifData(ByteArrayInputStream(bytes)).rotationDegrees()
                    } catch (e: Exception) {
                        // unreadable orientation counts as 0
                    }
                }
                val targetHeight: Int
                // Example: width 800, height 600 and EXIF rotation 90 give width 600 and
                // targetHeight 800. Rotations of 0 or 180 keep the sizes as sent.
                if (exifRotation != 90 && exifRotation != 270) {
                    targetHeight = height
                } else {
                    // sideways image: width and height trade places
                    targetHeight = width
                    width = height
                }
                // Handlers are looked up by the integer format. An unknown format gets an
                // unsupported_format error reply, and no compression is attempted.
                val formatHandler = FormatRegistry.handlers.get(format) as FormatHandler?
                if (formatHandler == null) {
                    DebugLog.print("No support format.")
                    ResultHandler.replyError(handler, "unsupported_format", "No handler for format=$format")
                } else {
                    // The two rotations are added without wrapping: rotate 90 plus EXIF 270 is
                    // passed on as 360.
                    val rotation = rotate + exifRotation
                    val stream = ByteArrayOutputStream()
                    try {
                        formatHandler.compress(context, bytes, stream, width, targetHeight, quality, rotation, keepExif, sampleSize)
                        handler.reply(stream.toByteArray())
                    } catch (e: Exception) {
                        if (PluginConfig.showLog) {
                            e.printStackTrace()
                        }
                        val message = e.message
                        // Any compression failure is reported with the code unknown, carrying the
                        // exception message or the fallback text when the message is null.
                        ResultHandler.replyError(handler, "unknown", message ?: "compress failed")
                    } finally {
                        // The stream is closed whether the reply succeeded or the error was sent.
                        stream.close()
                    }
                }
            }

            3 -> {
                val first = b as z_2<*>
                val second = c as z_2<*>
                // Both scopes are cancelled, first then second, each with a null second argument.
                TaskScopes.cancel(first.a as TaskScope?, null)
                TaskScopes.cancel(second.a as TaskScope?, null)
            }

            4 -> {
                val request = b as PlaylistRequest
                val item = c as PlaylistItem
                val holder = request.holder
                val uri = item.uri
                ((holder.value as PlaylistSource).tracker.bundles.get(uri) as PlaylistBundle).refresh(true)
            }

            // Branches 5 to 13 cast b and c to nullable types and forward them to a method called
            // on another class.
            5 -> {
                RecorderAudioEncoder.dumpFailure(b as RecorderAudioEncoder?, c as String?)
            }

            6 -> {
                OffscreenRenderPipeline.logRenderPipelineError(b as OffscreenRenderPipeline?, c as RuntimeException?)
            }

            7 -> {
                OffscreenRenderPipeline.handleCameraError(b as OffscreenRenderPipeline?, c as String?)
            }

            8 -> {
                DeviceScoreUtils.computeScore(b as CountDownLatch?, c as DoubleArray?)
            }

            9 -> {
                UserMetadata.b(b as UserMetadata?, c as List<*>?)
            }

            10 -> {
                DeviceCacheManager.a(b as DeviceCacheManager?, c as Context?)
            }

            11 -> {
                AppStartTrace.a(b as AppStartTrace?, c as TraceMetric.Builder?)
            }

            12 -> {
                `RemoteConfigKt$configUpdates$1$registration$1`.a(b as UpdateChannel?, c as ConfigUpdate?)
            }

            13 -> {
                FlutterCallkitIncomingPlugin.EventCallbackHandler.a(
                    b as FlutterCallkitIncomingPlugin.EventCallbackHandler?,
                    c as Map<*, *>?
                )
            }

            14 -> {
                val activity = b as HostActivity
                val dispatcher = c as BackDispatcher?
                activity.lifecycle.addObserver(d_2(1, dispatcher, activity))
            }

            15 -> {
                val filter = b as IdFilter?
                val config = c as OutputConfig
                val set = HashSet<Any?>()
                if (filter != null) {
                    set.addAll(filter.ids)
                }
                // fails when the output spec is missing
                config.spec as OutputSpec
            }

            16 -> {
                val bundle = b as PlaylistBundle
                val uri = c as Uri?
                bundle.loadPending = false
                bundle.load(uri)
            }

            17 -> {
                val recorder = b as VideoRecorder
                val state = c as SourceState?
                val previous = recorder.sourceState
                // The new state is stored even when it equals the old one; only the log line
                // differs.
                recorder.sourceState = state
                if (previous != state) {
                    TaggedLog.d("Recorder", "Video source has transitioned to state: $state")
                    // For INACTIVE with no stream output, any pending retry is cancelled, dropped
                    // and the source reset. With an output present, the recorder is marked
                    // inactive and an open session is finalized with code 4 and null.
                    if (state == SourceState.INACTIVE) {
                        if (recorder.streamOutput == null) {
                            val retry = recorder.retryTask
                            if (retry != null) {
                                // The cancelled flag keeps a retry from being cancelled twice, and
                                // clearing future drops the reference once cancel(false) has been
                                // called on it.
                                if (!retry.cancelled) {
                                    retry.cancelled = true
                                    val future = retry.future
                                    if (future != null) {
                                        future.cancel(false)
                                        retry.future = null
                                    }
                                }
                                recorder.retryTask = null
                            }
                            recorder.resetSource(false)
                        } else {
                            recorder.sourceInactive = true
                            val session = recorder.activeSession
                            if (session != null && !session.finalized) {
                                recorder.finalizeSession(session, 4, null)
                            }
                        }
                    } else if (state == SourceState.ACTIVE_NON_STREAMING) {
                        val timeout = recorder.pendingTimeout
                        // The stream is closed only when cancel(false) on the pending timeout
                        // returns true.
                        if (timeout != null && timeout.cancel(false)) {
                            val stream = recorder.stream
                            if (stream != null) {
                                VideoRecorder.closeStream(stream)
                            }
                        }
                    }
                } else {
                    TaggedLog.d("Recorder", "Video source transitions to the same state: $state")
                }
            }

            18 -> {
                (b as Executor).execute(c as Runnable?)
            }

            19 -> {
                (b as RecordingSession).eventListener.accept(c as RecordingEvent?)
            }

            20 -> {
                val controller = b as RecordingController
                // The comparison is by identity, so update runs only for the token object that is
                // currently active; any other token is ignored.
                if (c as SessionToken? === controller.activeToken) {
                    controller.update()
                }
            }

            21 -> {
                val listener = b as GroupListener?
                val group: SessionGroup = c as ManagedSessionGroup
                // The listener is taken out of both the owner's members and the group's listeners.
                group.owner.members.remove(listener)
                group.listeners.remove(listener)
            }

            22 -> {
                val task = b as QueuedTask
                val slot = c as Slot
                // The slot's onBind runs before the task is given the slot, and onAssigned runs
                // after that.
                slot.onBind.run()
                task.slot = slot
                task.onAssigned.run()
            }

            23 -> {
                val queue = b as TaskQueue
                val task = c as QueuedTask
                // The whole move happens under the queue's monitor. The snapshot is taken before
                // the task is added, so with active {A} and task T the calls are dispatch(T) and
                // then dispatch(A).
                synchronized(queue) {
                    val snapshot = HashSet(queue.active)
                    queue.waiting.remove(task)
                    queue.active.add(task)
                    val slot = task.slot
                    val holder = slot?.holder
                    // The key entry is removed unless the slot's owner is persistent. With no slot
                    // at all, current is null, key() is never called and nothing is removed.
                    if (holder == null || !(holder.value as SlotOwner).isPersistent()) {
                        val current = task.slot
                        if (current?.key() != null) {
                            val slotsByKey = queue.slotsByKey
                            val latest = task.slot
                            slotsByKey.remove(latest?.key())
                        }
                    }
                    queue.dispatch(task)
                    for (other in snapshot) {
                        queue.dispatch(other as QueuedTask)
                    }
                }
            }

            24 -> {
                val task = b as GuardedTask
                // c must itself be a b_2. It runs on this thread inside the guard's monitor, only
                // after check returns without throwing.
                val runnable = c as b_2
                task.signal.notifyStart()
                val guard = task.guard
                synchronized(guard.monitor) {
                    guard.check()
                    runnable.run()
                }
            }

            25 -> {
                val player = b as PlayerCore
                val timeline = c as MediaTimeline?
                player.latestInfo.set(player.buildInfo(timeline, player.state, 0))
            }

            26 -> {
                val service: JobService = b as JobInfoSchedulerService
                val parameters = c as JobParameters?
                service.jobFinished(parameters, false)
            }

            27 -> {
                val event = b as SessionEvent?
                (c as SessionCallback).deliver(event)
            }

            28 -> {
                a()
            }

            else -> {
                // Any code outside 0 to 28 lands here: first is always released, and second only
                // when it is not null.
                val first = b as Releasable
                val second = c as Releasable?
                first.release()
                if (second != null) {
                    second.release()
                }
            }
        }
    }
}
