/*
 * Applies one deferred size change to a target chosen by kind: it resizes an EglVideoRecorder,
 * updates an EVA player's native viewport, or writes a SurfaceViewport's width and height. The
 * target is stored as Any and cast only inside run, so kind must match the target's real type.
 * Both ints are passed to every target in the same order.
 */
package com.evvemex.beauty.texture.output

import android.util.Log
import com.yy.pelbenix.util.EvaJniUtil
import evaplayer.EvaPlayerHolder
import surface.SurfaceViewport

class ViewportUpdateTask : Runnable {
    // 0: recorder size, 1: EVA player viewport, otherwise: surface viewport
    @JvmField
    val kind: Int
    @JvmField
    val target: Any
    @JvmField
    val firstValue: Int
    @JvmField
    val secondValue: Int

    /**
     * Sets kind to 1 and takes the target already typed as EvaPlayerHolder.
     */
    constructor(firstValue: Int, secondValue: Int, target: EvaPlayerHolder) {
        this.kind = 1
        this.target = target
        this.firstValue = firstValue
        this.secondValue = secondValue
    }

    constructor(target: Any, firstValue: Int, secondValue: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.firstValue = firstValue
        this.secondValue = secondValue
    }

    override fun run() {
        when (kind) {
            0 -> {
                EglVideoRecorder.updateSize(target as EglVideoRecorder, firstValue, secondValue)
                return
            }
            1 -> {
                val holder = target as EvaPlayerHolder
                val renderState = holder.playerEva.renderState
                // Without a render state there is no native handle to pass, so the update is
                // skipped and nothing is logged.
                if (renderState == null) return
                EvaJniUtil.updateViewPoint(renderState.renderInfo.nativeHandle, firstValue, secondValue)
                Log.i("EvaAnimPlayer.Decoder", "updateViewPoint $firstValue, $secondValue")
                return
            }
        }
        // Reached for any kind other than 0 or 1, because both of those branches return early.
        val viewport = target as SurfaceViewport
        var changed = false
        if (viewport.viewWidth != firstValue) {
            viewport.viewWidth = firstValue
            changed = true
        }
        if (viewport.viewHeight != secondValue) {
            viewport.viewHeight = secondValue
            changed = true
        }
        // update runs only on a real change, so resending 800 and 600 to a viewport already 800 by
        // 600 does nothing.
        if (changed) {
            viewport.update()
        }
    }
}
