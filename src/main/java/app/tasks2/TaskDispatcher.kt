/*
 * Runs one of many small deferred actions chosen by an integer opcode, casting the target and
 * argument to the types that action expects. Instances are handed to executors as Runnables, and
 * run() switches on opcode, so each opcode fixes the runtime types its target and argument must
 * have; a mismatch fails with ClassCastException. Some branches chain: opcode 0 posts a new
 * dispatcher with opcode 2 onto the request's executor. The branches cover image capture
 * callbacks, camera bookkeeping, observables, credential callbacks, media views, job listeners and
 * background channel setup, and any unmatched opcode falls through to audio setup.
 */
package app.tasks2

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.util.Log
import android.util.Size
import androidx.concurrent.futures.k_2
import androidx.lifecycle.Observer
import async.Deferred2
import async.DeferredImpl
import audio.AudioHolder
import audioconfig.AudioConfig
import callbacks.AudioStartCallback
import callbacks.ValueConsumer
import camera.CameraIdentifier
import camera.CameraInfoSource
import app.tasks2.ImageCaptureException
import app.tasks2.ImageCaptureResult
import app.tasks2.ImageSavedResult
import camerastate.CameraHolder
import camerastate.CameraInfoImpl
import camerastate.CameraPresenceListener
import camerastate.CameraReleaseTracker
import camerastate.CameraSettings
import camerastate.CameraStateObserver
import camerastate.ConstantObservable
import camerastate.LiveDataObservable
import camerastate.ObservableObserver
import camerastate.ObservableResult
import common.LogChecker
import common.PreferenceStore
import common.StateChecks
import credentialerrors.CredentialFailure
import credentialerrors.CredentialUnknownError
import credentialrequests.CredentialRequestHandler
import app.credentials.CredentialCallback
import credentials.CredentialResponse
import debug.DebugLog
import app.camera.DeferredTask
import downloader.CallbackChannelHolder
import forwarding.MessageForwarder
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterCallbackInformation
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import jobmodel.JobId
import jobs.ExecutionListener
import jobs.JobProcessor
import kotlin.jvm.internal.z_2
import messaging.Message
import playback.PlayerSurface
import player.PlayerController
import startup.StartupFlags
import threading.ThreadChecks
import video.AudioPlayer
import video.PlayerTextureView
import video.VideoPlayer2

/**
 * Dispatches task when run by executor.
 */
public class TaskDispatcher(
    val opcode: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

        /**
         * Every branch uses unchecked as-casts, so callers must pair each opcode with the matching
         * types; for example, opcode 6 passes any argument to the consumer, including null, while
         * opcode 7 requires a PlayerSurface.
         */
        override fun run() {
            when (opcode) {
            0 -> {
                val request = target as ProcessingRequest
                val e = argument as ImageCaptureException
                val t: Throwable = e

                // The failure is logged with the request id before the callback is touched, so it
                // is recorded even when the callback turns out to be aborted.
                LogChecker.logError(
                    "ProcessingRequest",
                    "onProcessFailure: request ID = ${request.requestId}",
                    t
                )
                val deferrableSurface = request.callback
                ThreadChecks.checkMainThread()
                // An aborted callback ends the branch here, so no state check, completion or error
                // delivery happens.
                if (deferrableSurface.isAborted) {
                    return
                }
                // The capture future is expected to be done before the failure is finalized; the
                // message states the required order of onImageCaptured and onFinalResult.
                StateChecks.checkState(
                    deferrableSurface.captureFuture.isDone,
                    "onImageCaptured() must be called before onFinalResult()"
                )
                // The callback is marked complete before the error is handed on, and the
                // main-thread check is repeated before the hand-off.
                deferrableSurface.markComplete()
                ThreadChecks.checkMainThread()

                val lVar = deferrableSurface.request
                // Error delivery is re-dispatched as opcode 2 on the request's own executor, so
                // the user callback runs there rather than on the current thread.
                lVar.executor().execute(
                    TaskDispatcher(2, lVar,e)
                )
            }
            1 -> {
                val request = target as CaptureSessionSet

                // Removes the session from the set; a session that is not present leaves the set
                // unchanged.
                request.sessions.remove(argument as CaptureSession)
            }
            2 -> {
                val request = target as ImageCaptureCallbacks
                val error = argument as ImageCaptureException

                val isInMemory = request.inMemoryCallback() != null
                val isOnDisk = request.onDiskCallback() != null
                // Exactly one of the two callbacks must be registered; when both or neither are
                // set, control reaches DebugLog.fail.
                if (isInMemory && !isOnDisk) {
                    Objects.requireNonNull(request.inMemoryCallback())
                } else if (isOnDisk && !isInMemory) {
                    val callback = request.onDiskCallback()!!
                    callback.onError(error)
                } else {
                    DebugLog.fail("One and only one callback is allowed.")
                }
            }
            3 -> {
                val request = target as ImageCaptureCallbacks
                val bitmap = argument as Bitmap

                // When both callbacks exist, the on-disk callback wins and receives the postview
                // bitmap.
                if (request.onDiskCallback() != null) {
                    request.onDiskCallback()!!.onPostviewBitmapAvailable(bitmap)
                } else if (request.inMemoryCallback() != null) {
                    Objects.requireNonNull(request.inMemoryCallback())
                }
            }
            4 -> {
                val request = target as ImageCaptureCallbacks

                Objects.requireNonNull(request.inMemoryCallback())
                Objects.requireNonNull(argument as ImageCaptureResult)
            }
            5 -> {
                val request = target as ImageCaptureCallbacks

                // The on-disk callback must be registered; the !! throws NullPointerException
                // otherwise, before the saved result reaches onImageSaved.
                val callback = request.onDiskCallback()!!
                Objects.requireNonNull(argument as ImageSavedResult)
                callback.onImageSaved(argument)
            }
            6 -> {
                val request = target as ValueConsumer

                request.accept(argument)
            }
            7 -> {
                val request = target as PlayerController
                val surface = argument as PlayerSurface

                request.handle(surface)
            }
            8 -> {
                val request = target as MessageForwarder
                val message = argument as Message

                val receiver = request.receiver
                @Suppress("UNUSED_VARIABLE")
                val flag = StartupFlags.flag
                receiver.receive(message)
            }
            9 -> {
                val request = target as CameraPresenceListener
                @Suppress("UNCHECKED_CAST")
                val removed = argument as Set<CameraIdentifier>
                val controller = request.repository

                // Runs on the main thread, and the repository lock guards the camera map for the
                // whole sweep over removed identifiers.
                ThreadChecks.checkMainThread()
                synchronized(controller.lock) {
                    for (identifier in removed) {
                        // Drop every cached entry whose camera id matches a removed camera.
                        for (key in ArrayList(controller.cameras.keys)) {
                            // Keys come from an ArrayList copy, so removing entries from cameras
                            // inside the loop does not disturb iteration; matching uses only the
                            // id, so every key sharing a removed id is dropped.
                            if (key.id == identifier.id) {
                                controller.cameras.remove(key)
                            }
                        }
                    }
                }
            }
            10 -> {
                val request = target as CameraHolder
                @Suppress("UNCHECKED_CAST")
                val observer = argument as Observer<Any?>

                // Detaches the given observer from the camera's state data, the reverse of opcode
                // 11, which attaches with observeForever.
                request.cameraInfo().stateData().removeObserver(observer)
            }
            11 -> {
                val request: CameraInfoSource = target as CameraInfoImpl
                val cameraStateMachine = argument as CameraStateObserver
                request.stateData().observeForever(cameraStateMachine)
            }
            12 -> {
                val request = target as CameraReleaseTracker
                val removed = argument as CameraHolder
                // Under the tracker lock the camera leaves pendingCameras; only when the set
                // becomes empty is null passed to releaseCompleter through b and both
                // releaseCompleter and releaseFuture set to null. The !! assumes a completer
                // exists whenever the last pending camera is removed.
                synchronized(request.lock) {
                    request.pendingCameras.remove(removed)
                    if (request.pendingCameras.isEmpty()) {
                        request.releaseCompleter!!.b(null)
                        request.releaseCompleter = null
                        request.releaseFuture = null
                    }
                }
            }
            13 -> {
                val request = target as ConstantObservable

                val callback = argument as ObservableObserver

                // Reading valueFuture.value can throw; both ExecutionException and
                // InterruptedException are routed to the observer's onError instead of escaping
                // the runnable.
                try {
                    // post result
                    callback.onNewData(request.valueFuture.value)
                } catch (ex: ExecutionException) {
                    // handle exception
                    callback.onError(ex)
                } catch (ex: InterruptedException) {
                    // handle exception
                    callback.onError(ex)
                }
            }
            14 -> {
                val request = target as CameraSettings
                val stackTrace: String = argument as String
                @Suppress("UNUSED_VARIABLE")
                val defaultSize: Size = CameraSettings.defaultSize
                // get() blocks until the termination future resolves; on success the shared active
                // count is decremented and logged with the total count.
                try {
                    request.terminationFuture.get()
                    request.logCounts(
                        CameraSettings.activeCount.decrementAndGet(),
                        CameraSettings.totalCount.get(),
                        "Surface terminated"
                    )
                } catch (e: Exception) {
                    // Log the stack trace captured when the surface was detached.
                    LogChecker.log(
                        "DeferrableSurface",
                        ("Unexpected surface termination for $request"
                                + "\nStack Trace:\n"
                                + stackTrace)
                    )
                    // The closed flag and use count are read under the surface's lock for the
                    // message, and the original exception is kept as the cause of the thrown
                    // IllegalArgumentException.
                    synchronized(request.lock) {
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                request,
                                request.closed,
                                request.useCount
                            ),
                            e
                        )
                    }
                }
            }
            15 -> {
                val request = target as LiveDataObservable
                val callback = argument as ObservableObserver

                // When the live data holds no value yet, the observer receives nothing at all.
                val state = request.liveData.getValue() as ObservableResult?
                if (state != null) {
                    callback.onNewData(state.value)
                }

            }
            16 -> {
                val request = target as LiveDataObservable
                val completer = argument as k_2

                // First check the latest state
                val state = request.liveData.getValue() as ObservableResult?
                if (state == null) {
                    // With no value yet, an IllegalStateException is passed to the completer
                    // through d; otherwise the stored value is passed through b.
                    completer.d(IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    completer.b(state.value)
                }
            }
            17 -> {
                // The target is a map entry whose key is the observer; the entry's value is never
                // read.
                val request = target as Map.Entry<*, *>
                val state = argument as ObservableResult
                val observer = request.key as ObservableObserver
                observer.onNewData(state.value)
            }
            18 -> {
                val request = target as CredentialCallback
                val error = argument as z_2

                // Forwards the a field of the error object to onError, not the object itself.
                request.onError(error.a)
            }
            19 -> {
                val request = target as CredentialCallback

                // Any exception is wrapped as CredentialUnknownError keeping only its message,
                // which may be null.
                request.onError(CredentialUnknownError((argument as Exception).message))
            }
            20 -> {
                val request = target as VideoPlayer2
                val context = argument as Context

                // Existing child views are removed first so exactly one texture view remains; the
                // new view shares playerEva, reports surface events to the VideoPlayer2, and is
                // stored in textureView before being added.
                request.removeAllViews()
                val textureView = PlayerTextureView(context)
                textureView.setPlayerEva(request.playerEva)
                textureView.surfaceTextureListener = request
                textureView.layoutParams = request.layoutHelper.createLayoutParams(textureView)
                request.textureView = textureView
                request.addView(textureView)
            }
            21 -> {
                val request = target as AudioPlayer
                val a2 = argument as AudioConfig

                // isStopped is cleared only after prepare succeeds; any Throwable is logged and
                // the player released, leaving isStopped as it was.
                try {
                    request.prepare(a2)
                    request.isStopped = false
                } catch (e2: Throwable) {
                    kotlin.jvm.internal.k_2.g(e2, "Audio exception=")
                    request.release()
                }
            }
            22 -> {
                val request = target as CredentialCallback

                // The argument is passed to onError as given, with no cast.
                request.onError(argument)
            }
            23 -> {
                val request = target as JobProcessor
                val event = argument as JobId

                synchronized(request.lock) {
                    // Listeners are notified while holding the processor lock, each receiving the
                    // job id with false.
                    for (listener in request.listeners) (listener as ExecutionListener).onExecuted(event, false)
                }
            }
            24 -> {
                val request = target as Context
                val deferred: Deferred2 = argument as DeferredImpl

                // Every path completes deferred: with null when no handle is stored, when the
                // callback cannot be found, or when any exception is thrown; with the new channel
                // otherwise.
                try {
                    val prefs = PreferenceStore.getPreferences(request)

                    val callbackHandle: Long =
                        prefs.getLong("com.bbflight.background_downloader.callbackDispatcherRawHandle", -1)

                    // -1 is the default returned when no handle is stored, so it marks an
                    // unregistered dispatcher.
                    if (callbackHandle == -1L) {
                        Log.w(TAG, "getMethodChannel without registered callbackDispatcherRawHandle")
                        deferred.complete(null)
                    } else {
                        // An engine is created only once a handle exists, and it is destroyed
                        // again if the handle does not resolve to callback information.
                        val engine = FlutterEngine(request, null, false)

                        val callback = FlutterCallbackInformation.lookupCallbackInformation(callbackHandle)

                        if (callback == null) {
                            Log.w(TAG, "invokeOnStartCallback failed to find callbackDispatcher")
                            engine.destroy()
                            deferred.complete(null)
                        } else {
                            // A missing bundle path makes requireNonNull throw, and the catch
                            // below then completes deferred with null.
                            val appBundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath();
                            Objects.requireNonNull(appBundlePath)
                            val assets = request.assets
                            engine.dartExecutor.executeDartCallback(
                                DartExecutor.DartCallback(
                                    assets,
                                    appBundlePath,
                                    callback
                                )
                            )

                            // The channel is stored in the shared CallbackChannelHolder before
                            // completion, so the holder and the deferred result refer to the same
                            // instance.
                            CallbackChannelHolder.methodChannel = MethodChannel(
                                engine.dartExecutor.binaryMessenger,
                                "com.bbflight.background_downloader.callbacks"
                            )

                            deferred.complete(CallbackChannelHolder.methodChannel)

                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error creating MethodChannel", e)
                    deferred.complete(null)
                }
            }
            25 -> {
                val deferredTask = target as DeferredTask
                val latch = argument as CountDownLatch
                // The finally block counts the latch down even when the task throws, so a thread
                // waiting on the latch is not left blocked.
                try {
                    deferredTask.run()
                } finally {
                    latch.countDown()
                }
            }
            26 -> {
                val request = target as CredentialRequestHandler

                // The argument must be a CredentialResponse; it goes to the handler's callback as
                // a result.
                request.callback().onResult(argument as CredentialResponse)
            }
            27 -> {
                val request = target as CredentialRequestHandler
                val error = argument as z_2

                request.callback().onError(error.a)
            }
            28 -> {
                val request = target as CredentialRequestHandler

                request.callback().onError(argument as CredentialFailure)
            }
            else -> {
                // Every opcode not listed above lands here, including negative values and values
                // above 28; the AudioManager from the context, possibly null, is stored in
                // AudioHolder before onReady is signalled.
                val appContext = target as Context
                val callback = argument as AudioStartCallback
                AudioHolder.audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                callback.onReady()
            }
        }
    }

    private companion object {
        /**
         * Log tag used by the warnings and error logged in opcode 24.
         */
        const val TAG = "Callbacks"
    }
}
