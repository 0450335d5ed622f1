/*
 * Wraps small jobs as Runnables so they can be posted to handlers or executors. Each constructor
 * stores a selector in kind, an object in target and an int in arg. run branches on kind, casts
 * target to the type that branch expects and hands it arg. Values 0 to 11 each have their own
 * branch, and any other kind falls to the last branch, which queues an event on a listener queue.
 * A target of the wrong type for its kind fails only at run time, with a ClassCastException from
 * the cast.
 */
package com.cybelor.live.bridge

import android.media.AudioManager
import android.os.Looper

import audio.AudioStreamBuffer

import callbacks.ListenerEvent

import capture.CaptureRequestInfo
import capture.ProgressListener

import checks.StateChecks

import dispatch.ProgressDispatcher

import encoder.EncoderInputCallback

import errors.StateErrors

import focus.AudioFocusController
import focus.FocusListenerHolder

import logging.LogUtils


import player.PlayerEngine
import player.RendererHolder

import recording.RecordingSession

import reference.ListenerReference

import relay.PlayerRelay

import selection.IndexCallback

import session.CommandSession

import system.HandlerWrapper

import tasks.QueuedTask

/** Runs one of several small tasks, selected by [kind], on [target] with the int [arg]. */
class BridgeRunnable : Runnable {
    /**
     * Selects the branch in run; any value outside 0 to 11 takes the final listener-queue branch.
     */
    val kind: Int
    /**
     * Cast to a different type in each branch, so it must match the kind chosen by the
     * constructor.
     */
    val target: Any?
    val arg: Int
    /**
     * Builds a kind 10 task; tag becomes arg, the index into the engine's renderers.
     */
    constructor(bridge: PlayerEngine, tag: Int, kick: Boolean) {
        this.kind = 10
        this.target = bridge
        this.arg = tag
    }

    /**
     * Builds a kind 1 task that runs target after setting the thread priority to priority.
     */
    constructor(target: Runnable, priority: Int) {
        this.kind = 1
        this.arg = priority
        this.target = target
    }

    /**
     * Mind the order: the first parameter becomes arg and the second, what, becomes the selector,
     * so (4, 1, x) builds a kind 1 task with arg 4.
     */
    constructor(kind: Int, what: Int, target: Any?) {
        this.kind = what
        this.target = target
        this.arg = kind
    }

    override fun run() {
        when (kind) {
            0 -> KeepAliveHostApiImpl.onScheduledUpdate(target as KeepAliveHostApiImpl, arg)
            1 -> {
                val runnable = target as Runnable
                // The priority is set on whichever thread runs this task and stays in effect there
                // after the wrapped runnable returns.
                android.os.Process.setThreadPriority(arg)
                runnable.run()
            }
            2 -> {
                val stream = target as AudioStreamBuffer
                val oldSize = stream.bufferSize
                if (oldSize != arg) {
                    val frameSize = stream.bytesPerFrame
                    // Rounds down to whole frames: with 4 bytes per frame, a request of 1002 bytes
                    // becomes 1000.
                    stream.bufferSize = arg / frameSize * frameSize
                    LogUtils.debug("BufferedAudioStream", "Update buffer size from $oldSize to ${stream.bufferSize}")
                }
            }
            3 -> {
                val focusManager = (target as FocusListenerHolder).listener as AudioFocusController
                val playerControl = focusManager.playerControl
                // arg uses AudioManager's focus change codes: -3 (transient loss, may duck)
                // becomes state 3, -2 (transient loss) state 2, -1 (loss) state -1 and 1 (gain)
                // state 1. Any other code is logged and leaves the state, volume and player
                // untouched.
                when (arg) {
                    -3 -> focusManager.focusState = 3
                    -2 -> focusManager.focusState = 2
                    -1 -> focusManager.focusState = -1
                    1 -> focusManager.focusState = 1
                    else -> {
                        com.faceunity.core.support.a_2.t(arg, "Unknown focus change type: ", "AudioFocusManager")
                        return
                    }
                }
                // Maps the new state to a player command: loss sends -1 and gives up focus, gain
                // sends 1, and transient loss sends 0. Ducking (3) sends nothing and only lowers
                // the volume below.
                when (focusManager.focusState) {
                    -1 -> {
                        val player = playerControl.player
                        player.applyFocusCommand(-1, player.getPlayWhenReadyState())
                        focusManager.abandonFocus()
                    }
                    0, 3 -> {}
                    1 -> {
                        val player = playerControl.player
                        player.applyFocusCommand(1, player.getPlayWhenReadyState())
                    }
                    2 -> {
                        val player = playerControl.player
                        player.applyFocusCommand(0, player.getPlayWhenReadyState())
                    }
                    else -> {
                        StateErrors.reportUnknownCode(focusManager.focusState, "Unknown audio focus state: ")
                        return
                    }
                }
                // Ducked playback (state 3) is lowered to a fifth of the volume.
                val volumeMultiplier = if (focusManager.focusState == 3) 0.2f else 1.0f
                // The player's volume is reapplied only when the multiplier changes, so gain after
                // gain does no extra work, while -3 followed by 1 moves it from 0.2 back to 1.0.
                if (focusManager.volumeMultiplier != volumeMultiplier) {
                    focusManager.volumeMultiplier = volumeMultiplier
                    playerControl.player.applyVolume()
                }
            }
            4 -> {
                val inputCallback = target as EncoderInputCallback
                val isReset = inputCallback.isReset
                val encoder = inputCallback.encoder
                // After a reset the input index is dropped with a warning rather than queued.
                if (isReset) {
                    LogUtils.warning(encoder.tag, "Receives input frame after codec is reset.")
                } else {
                    // Only ordinals 1 to 6 accept input: the index is queued and the encoder
                    // drains at once. In ordinals 0, 7 and 8 the index is dropped without a
                    // message.
                    when (encoder.state.ordinal) {
                        0, 7, 8 -> {}
                        1, 2, 3, 4, 5, 6 -> {
                            encoder.inputQueue.offer(arg)
                            encoder.drainInput()
                        }
                        else -> StateErrors.reportUnknownValue(encoder.state, "Unknown state: ")
                    }
                }
            }
            5 -> {
                // The reference may hold no listener, in which case the progress value is dropped.
                val listener = ((target as ProgressDispatcher).listenerRef as ListenerReference).value as ProgressListener?
                listener?.onProgress(arg)
            }
            6 -> {
                val request = target as CaptureRequestInfo
                // The captured callback takes precedence; the saved callback hears progress only
                // when no captured callback is set, and with neither set nothing happens.
                if (request.getCapturedCallback() != null) {
                    request.getCapturedCallback()!!.onCaptureProcessProgressed(arg)
                } else if (request.getSavedCallback() != null) {
                    request.getSavedCallback()!!.onCaptureProcessProgressed(arg)
                }
            }
            7 -> {
                val playerControl = (target as CommandSession).playerControl
                playerControl.executeCommand(arg)
            }
            8 -> {
                val session = target as RecordingSession
                val videoRecorder = session.videoRecorder
                // Without a video recorder the task does nothing; with one, the session's muxer
                // must be set or the !! throws.
                if (videoRecorder != null) {
                    val muxer = session.muxer!!
                    kotlin.jvm.internal.k_2.g(arg, "startVideoCodecRecord ")
                    // The muxer is attached before the codec starts, so the recorder already holds
                    // it once the codec is running.
                    videoRecorder.muxer = muxer
                    videoRecorder.codec?.start()
                }
            }
            // Passes arg unchanged to the holder's listener as a focus change code.
            9 -> ((target as FocusListenerHolder).listener as AudioManager.OnAudioFocusChangeListener).onAudioFocusChange(arg)
            10 -> {
                // Resets the renderer at index arg, which must be in range, then reports event
                // 1033 stamped with the analytics' current event time.
                val engine = target as PlayerEngine
                val analytics = engine.analytics
                (engine.renderers[arg].renderer as RendererHolder).reset()
                analytics.sendEvent(analytics.currentEventTime(), 1033, ListenerEvent(15))
            }
            11 -> (target as IndexCallback).onIndex(arg)
            else -> {
                val host = (target as PlayerRelay).host
                val listenerQueue = host.core.listeners
                val event = com.yalantis.ucrop.a_2(arg, 4)
                // Must run on the looper of the listener queue's handler; the check runs before
                // any queue state is touched.
                StateChecks.checkState(Looper.myLooper() == (listenerQueue.handlerWrapper as HandlerWrapper).handler.looper)
                // The pending count is raised before the task is queued and before dispatch(arg)
                // runs.
                listenerQueue.pendingCount++
                listenerQueue.enqueue(QueuedTask(6, listenerQueue, event))
                val lastValue = listenerQueue.lastValue as Int?
                listenerQueue.dispatch(arg)
            }
        }
    }
}
