package com.evvemex.beauty.texture

import android.os.SystemClock
import android.util.Log

/**
 * Timing log for the surface pipeline. [measure] is a raw `elapsedRealtime` subtraction
 * that emits a single logcat line only once the operation takes at least [SLOW_OPERATION_MS].
 */
internal object SurfaceTrace {
    private const val TAG = "FBSurfaceTrace"
    private const val SLOW_OPERATION_MS = 100L

    /**
     * Times [block] unconditionally (a single `elapsedRealtime` subtraction) and reports via [logIfSlow].
     */
    inline fun measure(event: String, textureId: Long? = null, block: () -> Unit) {
        val startedAt = SystemClock.elapsedRealtime()
        // The finally block logs the duration even when the block throws, and the exception still
        // propagates.
        try {
            block()
        } finally {
            logIfSlow(event, SystemClock.elapsedRealtime() - startedAt, textureId)
        }
    }

    /** Logs [event] with [elapsedMs] only when it reached [SLOW_OPERATION_MS]. */
    fun logIfSlow(event: String, elapsedMs: Long, textureId: Long? = null) {
        // Strict less-than, so exactly 100 ms is logged: 99 ms stays silent, 100 ms writes a line.
        if (elapsedMs < SLOW_OPERATION_MS) return
        log(event, elapsedMs, textureId)
    }

    /** A timeout path always logs regardless of [SLOW_OPERATION_MS]. */
    fun logTimeout(event: String, elapsedMs: Long, textureId: Long? = null) = log(event, elapsedMs, textureId)

    private fun log(event: String, elapsedMs: Long, textureId: Long?) {
        // Without an id the field is dropped from the line entirely.
        val textureIdPart = if (textureId != null) " textureId=$textureId" else ""
        Log.w(TAG, "event=$event elapsedMs=$elapsedMs thread=${Thread.currentThread().name}$textureIdPart")
    }
}
