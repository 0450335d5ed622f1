/*
 * Registers the FaceUnity render SDK on a dedicated background thread, then loads the
 * face-processor AI model, recording progress in the shared FaceBeautySdkState flags. A generation
 * counter and a pending-reset flag, both guarded by resetLock, let reset invalidate a registration
 * still in flight: every write from the worker or the SDK callbacks first checks that its captured
 * generation is current and no reset is pending. When reset arrives while the worker is alive,
 * clearing waits until that thread finishes, and the queued onSettled callbacks are then posted to
 * the main thread. Wherever both locks are held, resetLock is taken before the FaceBeautySdkState
 * monitor.
 */
package com.evvemex.beauty

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.faceunity.core.callback.OperateCallback
import com.faceunity.core.enumeration.FUAITypeEnum
import com.faceunity.core.faceunity.FUAIKit
import com.faceunity.core.faceunity.FURenderManager
import com.faceunity.core.utils.FULogger

class FaceBeautySdkInitializer(
    private val appContext: Context,
    private val loggerTag: String,
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val resetLock = Any()
    /**
     * Holds onSettled callbacks from resets that arrived while the worker was alive.
     * completeInitThread drains them and posts them through mainHandler.
     */
    private val resetCallbacks = mutableListOf<() -> Unit>()

    /**
     * The worker that is currently registering. It is set before the thread starts and cleared
     * only by that same thread when it completes.
     */
    @Volatile
    private var initThread: Thread? = null
    /**
     * Every reset increments this value, and registration discards its results once the value
     * differs from the one it captured. Example: init captures 0, reset makes it 1, so a later
     * onSuccess returns without marking the SDK ready.
     */
    private var generation = 0L
    /**
     * True from a reset that found the worker alive until that worker completes. While it is set,
     * initSdk returns at once and no results are written.
     */
    private var resetRequested = false

    /**
     * The caller must hold resetLock. This clears every readiness flag, including any set by an
     * unfinished registration.
     */
    private fun clearStateLocked() {
        synchronized(FaceBeautySdkState.INSTANCE) {
            FaceBeautySdkState.INSTANCE.isSdkReady = false
            FaceBeautySdkState.INSTANCE.isSdkRegistering = false
            FaceBeautySdkState.INSTANCE.isAiModelLoading = false
            FaceBeautySdkState.INSTANCE.isAiModelLoaded = false
            FaceBeautySdkState.INSTANCE.isFaceDetectionFailed = false
        }
    }

    private fun completeInitThread() {
        val callbacks = synchronized(resetLock) {
            // Only the thread recorded in initThread may clear it and settle a pending reset.
            if (initThread !== Thread.currentThread()) return
            initThread = null
            // If no reset is waiting, the flags the worker wrote are left as they are.
            if (!resetRequested) return
            resetRequested = false
            clearStateLocked()
            val callbacks = resetCallbacks.toList()
            resetCallbacks.clear()
            callbacks
        }
        // The callbacks are copied and the list emptied under the lock, then posted after the lock
        // is released, so each onSettled runs later on the main thread.
        callbacks.forEach { callback -> mainHandler.post(callback) }
    }

    /**
     * Runs on the worker thread. The finally block calls completeInitThread whether registration
     * returned normally or threw.
     */
    private fun registerSdk(activeFuDeviceInfo: ByteArray, initGeneration: Long) {
        try {
            FURenderManager.setKitDebug(FULogger.LogLevel.ERROR)
            FURenderManager.setCoreDebug(FULogger.LogLevel.ERROR)
            FURenderManager.registerFURender(
                appContext,
                activeFuDeviceInfo,
                object : OperateCallback {
                    override fun onSuccess(code: Int, msg: String) {
                        // Marks the SDK ready under both locks. The model load is claimed only if
                        // no earlier success has already loaded it or is loading it, so
                        // overlapping successes start one load at a time.
                        val registeredForCurrentGeneration = synchronized(resetLock) {
                            if (generation != initGeneration || resetRequested) {
                                return
                            }
                            synchronized(FaceBeautySdkState.INSTANCE) {
                                FaceBeautySdkState.INSTANCE.isSdkReady = true
                                FaceBeautySdkState.INSTANCE.isSdkRegistering = false
                                FaceBeautySdkState.INSTANCE.isFaceDetectionFailed = false
                                if (FaceBeautySdkState.INSTANCE.isAiModelLoaded || FaceBeautySdkState.INSTANCE.isAiModelLoading) {
                                    false
                                } else {
                                    FaceBeautySdkState.INSTANCE.isAiModelLoading = true
                                    true
                                }
                            }
                        }
                        if (!registeredForCurrentGeneration) return

                        // The model is loaded outside the locks. aiModelLoaded stays false if
                        // loading throws, so the finally block then records a detection failure.
                        var aiModelLoaded = false
                        try {
                            FUAIKit.getInstance().loadAIProcessor(
                                "model/ai_face_processor.bundle",
                                FUAITypeEnum.FUAITYPE_FACEPROCESSOR,
                            )
                            aiModelLoaded = FUAIKit.getInstance().isAIProcessorLoaded(
                                FUAITypeEnum.FUAITYPE_FACEPROCESSOR,
                            )
                            if (!aiModelLoaded) {
                                Log.e(loggerTag, "FaceBeauty AI model load failed")
                            }
                        } catch (e: Exception) {
                            Log.e(loggerTag, "FaceBeauty AI model load failed", e)
                        } finally {
                            synchronized(resetLock) {
                                // A reset during the load changes generation, so the outcome is
                                // dropped and the flags cleared by that reset stay cleared.
                                if (generation == initGeneration && !resetRequested) {
                                    synchronized(FaceBeautySdkState.INSTANCE) {
                                        FaceBeautySdkState.INSTANCE.isAiModelLoaded = aiModelLoaded
                                        FaceBeautySdkState.INSTANCE.isAiModelLoading = false
                                        FaceBeautySdkState.INSTANCE.isFaceDetectionFailed = !aiModelLoaded
                                    }
                                }
                            }
                        }
                    }

                    override fun onFail(code: Int, msg: String) {
                        synchronized(resetLock) {
                            // The failure is recorded only for the current generation with no
                            // reset pending, but the log line below runs in every case.
                            if (generation == initGeneration && !resetRequested) {
                                synchronized(FaceBeautySdkState.INSTANCE) {
                                    FaceBeautySdkState.INSTANCE.isSdkReady = false
                                    FaceBeautySdkState.INSTANCE.isSdkRegistering = false
                                    FaceBeautySdkState.INSTANCE.isFaceDetectionFailed = true
                                }
                            }
                        }
                        Log.e(loggerTag, "FURenderManager register failed: $code, $msg")
                    }
                },
            )
        } catch (e: Throwable) {
            // Applies the same guard as onFail, for errors thrown synchronously while setting
            // debug levels or calling registerFURender.
            synchronized(resetLock) {
                if (generation == initGeneration && !resetRequested) {
                    synchronized(FaceBeautySdkState.INSTANCE) {
                        FaceBeautySdkState.INSTANCE.isSdkReady = false
                        FaceBeautySdkState.INSTANCE.isSdkRegistering = false
                        FaceBeautySdkState.INSTANCE.isFaceDetectionFailed = true
                    }
                }
            }
            Log.e(loggerTag, "FaceBeauty SDK init failed", e)
        } finally {
            completeInitThread()
        }
    }

    /**
     * Does nothing while a reset is pending or when the SDK is already ready or registering, so
     * repeated calls start at most one worker.
     */
    fun initSdk(activeFuDeviceInfo: ByteArray) {
        val initGeneration = synchronized(resetLock) {
            if (resetRequested) return
            generation
        }

        // This second check under the lock covers the gap after the generation was read: if a
        // reset happened in between, the call ends before any flag is set.
        val shouldStartRegistration = synchronized(resetLock) {
            if (resetRequested || generation != initGeneration) return
            synchronized(FaceBeautySdkState.INSTANCE) {
                if (FaceBeautySdkState.INSTANCE.isSdkReady || FaceBeautySdkState.INSTANCE.isSdkRegistering) {
                    false
                } else {
                    FaceBeautySdkState.INSTANCE.isSdkRegistering = true
                    FaceBeautySdkState.INSTANCE.isFaceDetectionFailed = false
                    true
                }
            }
        }
        if (!shouldStartRegistration) return

        val thread = Thread(
            { registerSdk(activeFuDeviceInfo, initGeneration) },
            "face-beauty-sdk-init",
        )
        // The thread is recorded and started under resetLock, so initThread is set before the
        // worker can reach completeInitThread, and no reset can come between the check and the
        // start.
        synchronized(resetLock) {
            if (resetRequested || generation != initGeneration) {
                synchronized(FaceBeautySdkState.INSTANCE) {
                    // With a reset pending, the registering flag set above is cleared here. If the
                    // generation changed with no reset pending, reset's clearStateLocked already
                    // ran after that flag was set.
                    if (resetRequested) FaceBeautySdkState.INSTANCE.isSdkRegistering = false
                }
            } else {
                initThread = thread
                thread.start()
            }
        }
    }

    /**
     * Every call increments generation. If the worker is alive, clearing and onSettled wait for
     * it, and onSettled later runs on the main thread. Otherwise the state is cleared now and
     * onSettled runs at once on the caller's thread.
     */
    fun reset(onSettled: () -> Unit = {}) {
        val settledNow = synchronized(resetLock) {
            generation += 1
            val runningThread = initThread
            if (runningThread?.isAlive == true) {
                resetRequested = true
                resetCallbacks.add(onSettled)
                false
            } else {
                clearStateLocked()
                true
            }
        }
        if (settledNow) onSettled()
    }
}
