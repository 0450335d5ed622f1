/*
 * Carries one opcode with a target and an argument, and when run it casts both to the types that
 * opcode expects and performs one short action on them. Most opcodes forward the argument to a
 * callback or listener held by the target. Others change shared state under the target's lock,
 * such as removing registry keys or observer owners, or they build a texture view or a Flutter
 * method channel, or they count down a latch after running a task. Opcodes without their own
 * branch fall to the else branch, which treats the pair as a camera event for a callback holder.
 * If a cast does not fit the opcode, run throws ClassCastException.
 */
package app.dispatch

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.media.AudioManager
import android.util.Log

import androidx.lifecycle.Observer

import app.anim.AudioPlayer
import app.anim.EvaPlayerHolder
import app.anim.EvaTextureView

import app.audio.FrameSink
import app.audio.ServiceStatus

import app.camera.capture.CaptureError
import app.camera.capture.CaptureFailure
import app.camera.capture.LiveDataSource
import app.camera.capture.RegistryKey
import app.camera.capture.SavedImage

import app.camera.control.CallbackHolder
import app.camera.control.DeferredTask

import app.channel.ChannelMessage

import app.checks.Logger

import app.concurrent.CompletableResult
import app.concurrent.ResultSink

import app.core.FutureHolder
import app.core.LiveDataHolder
import app.core.ObserverRegistry
import app.core.ObserverWrapper
import app.core.SurfaceHandle
import app.core.TaskOwner
import app.core.TaskQueue
import app.core.ValueHolder
import app.core.ValueListener
import app.core.ValueObservable

import app.downloader.CallbackChannels

import app.errors.CameraFailure
import app.errors.ErrorInfo

import app.events.CameraEvent
import app.events.EventHandler
import app.events.EventSink
import app.events.EventSource

import app.handler.ItemHandler

import app.media.AudioRequest

import app.messaging.MessageQueue
import app.messaging.MessageTicket

import app.player.EvaPlayer

import app.preview.CameraPreview

import app.registry.KeyedRegistry

import app.result.CameraResult
import app.result.ErrorListener

import app.sound.AudioState

import app.support.LogUtil
import app.support.PreferenceStore

import app.threads.ThreadCheck

import app.update.ItemUpdate

import app.work.WorkKey

import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterCallbackInformation

import java.util.ArrayList
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

/**
 * Runs one of several small tasks, chosen by [opcode], on [target] with [argument].
 */
class DispatchRunnable(
    @JvmField val opcode: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : Runnable {
    /**
     * The unchecked casts cover the generic Set, Observer, Map.Entry and ErrorListener arguments,
     * whose type parameters cannot be checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (opcode) {
            0 -> (target as PendingRequests).pending.remove(argument as BooleanHolder)
            1 -> {
                val holder = target as CaptureCallbackHolder
                val error = argument as CaptureError
                val hasImageCallback = holder.imageCallback() != null
                val hasSavedCallback = holder.savedCallback() != null
                // When only the saved-image callback is set, the error goes to its onError; when
                // both callbacks are set, or neither is, Logger.fail is reached.
                if (hasImageCallback && !hasSavedCallback) {
                    Objects.requireNonNull(holder.imageCallback())
                } else if (hasSavedCallback && !hasImageCallback) {
                    val callback = holder.savedCallback()
                    callback!!.onError(error)
                } else {
                    Logger.fail("One and only one callback is allowed.")
                }
            }
            2 -> {
                val holder = target as CaptureCallbackHolder
                val bitmap = argument as Bitmap
                // The saved-image callback takes precedence when both are set, and the bitmap is
                // delivered only to it.
                if (holder.savedCallback() != null) {
                    holder.savedCallback()!!.onPostviewBitmapAvailable(bitmap)
                } else if (holder.imageCallback() != null) {
                    holder.imageCallback()!!
                }
            }
            3 -> {
                val holder = target as CaptureCallbackHolder
                Objects.requireNonNull(holder.imageCallback())
                // Either check throws NullPointerException when the image callback or the failure
                // is null.
                Objects.requireNonNull(argument as CaptureFailure?)
            }
            4 -> {
                val holder = target as CaptureCallbackHolder
                val saved = argument as SavedImage?
                val callback = holder.savedCallback()
                // These checks throw NullPointerException before onImageSaved runs if the callback
                // or the saved image is missing, so the !! operators below never fail.
                Objects.requireNonNull(callback)
                Objects.requireNonNull(saved)
                callback!!.onImageSaved(saved!!)
            }
            5 -> (target as FrameSink).accept(argument)
            6 -> (target as ItemHandler).handle(argument as ItemUpdate)
            7 -> {
                val message = target as ChannelMessage
                val ticket = argument as MessageTicket
                // The ticket is posted to the queue owned by the message, not to the message
                // itself.
                val queue: MessageQueue = message.queue
                queue.post(ticket)
            }
            8 -> {
                val taskQueue = target as TaskQueue
                val keys = argument as Set<RegistryKey>
                val registry: KeyedRegistry = taskQueue.registry
                ThreadCheck.verify()
                // Keys are matched by id rather than by equality: for keys holding one key with id
                // 1, every registry entry whose key has id 1 is removed, however its other fields
                // differ.
                synchronized(registry.lock) {
                    for (key in keys) {
                        // Collect first, then remove, so the key set is not changed while iterating.
                        val matching = ArrayList<RegistryKey>()
                        for (candidate in registry.entries.keys) {
                            if (candidate.id == key.id) {
                                matching.add(candidate)
                            }
                        }
                        // matching is a local list that does not change during the loop, so its
                        // size is read once.
                        val size = matching.size
                        var index = 0
                        while (index < size) {
                            val candidate = matching[index]
                            index++
                            registry.entries.remove(candidate)
                        }
                    }
                }
            }
            9 -> (target as TaskOwner).source().liveData().removeObserver(argument as Observer<Any?>)
            10 -> {
                val source: LiveDataSource = target as LiveDataHolder
                // observeForever registers the wrapper without a lifecycle owner, so it stays
                // attached until it is removed.
                source.liveData().observeForever(argument as ObserverWrapper)
            }
            11 -> {
                val registry = target as ObserverRegistry
                val owner = argument as TaskOwner
                // Removing the last owner calls b(null) on the completer and clears both completer
                // and future under the same lock, so code holding registry.lock sees owners and
                // completer change together. Once the completer has been cleared, a further
                // removal that leaves owners empty throws NullPointerException at the !! operator.
                synchronized(registry.lock) {
                    registry.owners.remove(owner)
                    if (registry.owners.isEmpty()) {
                        registry.completer!!.b(null)
                        registry.completer = null
                        registry.future = null
                    }
                }
            }
            12 -> {
                val holder = target as FutureHolder
                val listener = argument as ValueListener
                try {
                    // ExecutionException and InterruptedException from reading the result go to
                    // onError instead of onValue, and any other exception leaves run.
                    listener.onValue(holder.result.value)
                } catch (e: ExecutionException) {
                    listener.onError(e)
                } catch (e: InterruptedException) {
                    listener.onError(e)
                }
            }
            13 -> {
                val surface = target as SurfaceHandle
                val stackTrace = argument as String
                try {
                    // get waits for the termination future; when it completes normally, the active
                    // count is decremented and logged together with the total count.
                    surface.terminationFuture.get()
                    surface.logCounts(
                        SurfaceHandle.activeCount.decrementAndGet(),
                        SurfaceHandle.totalCount.get(),
                        "Surface terminated"
                    )
                } catch (e: Exception) {
                    // If the wait fails, the stack trace passed in as the argument is logged, and
                    // then an IllegalArgumentException is thrown that carries the closed flag and
                    // use count read under the surface's lock.
                    LogUtil.error("DeferrableSurface", "Unexpected surface termination for $surface\nStack Trace:\n$stackTrace")
                    synchronized(surface.lock) {
                        val text = String.format(
                            "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                            surface,
                            surface.closed,
                            surface.useCount
                        )
                        throw IllegalArgumentException(text, e)
                    }
                }
            }
            14 -> {
                val observable = target as ValueObservable
                val listener = argument as ValueListener
                // Nothing is delivered while the live data holds no value yet; opcode 15 reports
                // that same case as an error instead.
                val current = observable.liveData.value as ValueHolder?
                if (current != null) {
                    listener.onValue(current.value)
                }
            }
            15 -> {
                val observable = target as ValueObservable
                val completer = argument as androidx.concurrent.futures.k_2<Any?>
                val current = observable.liveData.value as ValueHolder?
                if (current == null) {
                    // With no value yet, d receives an IllegalStateException; otherwise b receives
                    // the current value.
                    completer.d(IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    completer.b(current.value)
                }
            }
            16 -> {
                // The entry's key is the listener, and the entry's value is not used here.
                val entry = target as Map.Entry<*, *>
                val holder = argument as ValueHolder
                val listener = entry.key as ValueListener
                listener.onValue(holder.value)
            }
            // Opcodes 17, 18 and 21 all end in onError: 17 passes field a of the argument, 18
            // wraps the exception's message in an ErrorInfo, and 21 passes the argument as it is.
            17 -> (target as ErrorListener<Any?>).onError((argument as kotlin.jvm.internal.z_2<*>).a)
            18 -> (target as ErrorListener<Any?>).onError(ErrorInfo((argument as Exception).message))
            19 -> {
                val container = target as EvaPlayerHolder
                val context = argument as Context
                // Previous views are removed first, so the container holds only the new texture
                // view, which uses the container as its surface texture listener and is also kept
                // in container.textureView.
                container.removeAllViews()
                val textureView = EvaTextureView(context)
                val player: EvaPlayer = container.playerEva
                textureView.setPlayerEva(player)
                textureView.setSurfaceTextureListener(container)
                textureView.setLayoutParams(container.layoutHelper.layoutParamsFor(textureView))
                container.textureView = textureView
                container.addView(textureView)
            }
            20 -> {
                val player = target as AudioPlayer
                val request = argument as AudioRequest
                // released is reset to false only after prepare returns; any Throwable instead
                // goes to k_2.g with a text prefix, and then player.release() is called.
                try {
                    player.prepare(request)
                    player.released = false
                } catch (e: Throwable) {
                    kotlin.jvm.internal.k_2.g(e, "Audio exception=")
                    player.release()
                }
            }
            21 -> (target as ErrorListener<Any?>).onError(argument)
            22 -> {
                val source = target as EventSource
                val key = argument as WorkKey
                // Every listener receives the key with false while source.lock is held, and the
                // listener count is read once before the loop.
                synchronized(source.lock) {
                    val listeners = source.listeners
                    val size = listeners.size
                    var index = 0
                    while (index < size) {
                        val listener = listeners[index]
                        index++
                        (listener as EventSink).onEvent(key, false)
                    }
                }
            }
            23 -> {
                val context = target as Context
                val result: ResultSink = argument as CompletableResult
                try {
                    val rawHandle = PreferenceStore.get(context)
                        .getLong("com.bbflight.background_downloader.callbackDispatcherRawHandle", -1L)
                    // -1 is the default used when no callback handle was stored. That case and a
                    // failed lookup log a warning and complete the result with null.
                    if (rawHandle == -1L) {
                        Log.w("Callbacks", "getMethodChannel without registered callbackDispatcherRawHandle")
                        result.complete(null)
                    } else {
                        // The engine is created before the lookup and destroyed when the lookup
                        // finds nothing, so no engine is kept for a missing callback.
                        val engine = FlutterEngine(context, null, false)
                        val information = FlutterCallbackInformation.lookupCallbackInformation(rawHandle)
                        if (information == null) {
                            Log.w("Callbacks", "invokeOnStartCallback failed to find callbackDispatcher")
                            engine.destroy()
                            result.complete(null)
                        } else {
                            // The Dart callback runs from the app bundle that the Flutter loader
                            // finds, and the channel on the engine's messenger is both stored in
                            // CallbackChannels.methodChannel and used to complete the result.
                            val bundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath()
                            val assets: AssetManager = context.assets
                            engine.dartExecutor
                                .executeDartCallback(DartExecutor.DartCallback(assets, bundlePath, information))
                            val binaryMessenger: BinaryMessenger = engine.dartExecutor.binaryMessenger
                            val channel = MethodChannel(binaryMessenger, "com.bbflight.background_downloader.callbacks")
                            CallbackChannels.methodChannel = channel
                            result.complete(channel)
                        }
                    }
                } catch (e: Exception) {
                    // An exception at any step, including engine creation, is logged and also
                    // completes the result with null.
                    Log.e("Callbacks", "Error creating MethodChannel", e)
                    result.complete(null)
                }
            }
            24 -> {
                val task = target as DeferredTask
                val latch = argument as CountDownLatch
                try {
                    // countDown runs even when the task throws, so a thread waiting on the latch
                    // is released while the exception still leaves run.
                    task.run()
                } finally {
                    latch.countDown()
                }
            }
            // Opcodes 25 to 27 reach the preview's callback: 25 with a result, 26 with field a of
            // the argument, and 27 with a camera failure.
            25 -> (target as CameraPreview).callback().onResult(argument as CameraResult)
            26 -> (target as CameraPreview).callback().onError((argument as kotlin.jvm.internal.z_2<*>).a)
            27 -> (target as CameraPreview).callback().onError(argument as CameraFailure)
            28 -> {
                val context = target as Context
                val status = argument as ServiceStatus
                // The manager is looked up by the "audio" service name and stored in the shared
                // AudioState before status completes, and a null lookup is stored as null.
                AudioState.audioManager = context.getSystemService("audio") as AudioManager?
                status.complete()
            }
            else -> {
                // Any opcode not matched above, including negative values and values above 28,
                // lands here, and the event is handled with the fixed value 3.
                val holder = target as CallbackHolder
                val event = argument as CameraEvent
                (holder.handler as EventHandler).handle(event, 3)
            }
        }
    }
}
