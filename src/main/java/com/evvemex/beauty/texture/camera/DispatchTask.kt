/*
 * Runs one deferred action picked by kind: 0 begins a CameraManager session, 1 deactivates an
 * EncodeSession's encoder and records its render, and any other value reports a GarriMexHostImpl
 * initialization timeout; each action passes timeMs along.
 */
package com.evvemex.beauty.texture.camera

import garrimex.host.GarriMexHostImpl
import com.yy.pelbenix.util.EvaJniUtil
import encoder.EncodeSession
import kotlin.jvm.internal.k_2

/**
 * Runnable that dispatches to one of three targets, chosen by [kind].
 */
class DispatchTask(
    val target: Any,
    val timeMs: Long,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The target must match kind, or the cast throws.
                val mgr = target as CameraManager
                CameraManager.postBeginSession(mgr, timeMs)
            }
            1 -> {
                val session = target as EncodeSession
                // Encoder errors are logged so recordRender still runs.
                try {
                    session.encoder?.setActive(false)
                } catch (e: Exception) { k_2.g(e, "encodeFrameInThread ") }
                EvaJniUtil.recordRender(session.renderId, timeMs)
            }
            else -> {
                val sdk = target as GarriMexHostImpl
                sdk.onInitializationEvent(timeMs, "garrimex_init_timeout", "no INITIALIZATION event within 15000ms", false)
            }
        }
    }
}
