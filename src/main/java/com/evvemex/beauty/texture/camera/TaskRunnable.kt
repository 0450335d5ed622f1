/*
 * Runs one deferred action chosen by kind: 0 passes arg to CameraManager.startIfCurrent, 1 encodes
 * a frame then records the render, and any other value reports an initialization timeout; payload
 * must be of the type that kind expects, or the cast throws.
 */
package com.evvemex.beauty.texture.camera

import com.yy.pelbenix.util.EvaJniUtil

import kotlin.jvm.internal.k_2

import mh.FrameEncoder

import r9.EventReporter

/** One scheduled unit of work: [kind] selects the behaviour, [arg] is its parameter. */
class TaskRunnable(
    val payload: Any,
    val arg: Long,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (payload as CameraManager).startIfCurrent(arg)
            1 -> {
                val task = payload as FrameEncoder
                try {
                    task.encoder?.encodeFrame(false)
                } catch (e: Exception) {
                    k_2.g(e, "encodeFrameInThread ")
                }
                // Reached even when encoding throws, because that exception is caught and handed
                // to k_2.g.
                EvaJniUtil.recordRender(task.renderId, arg)
            }
            else -> (payload as EventReporter).report(
                arg,
                "garrimex_init_timeout",
                "no INITIALIZATION event within 15000ms",
                false
            )
        }
    }
}
