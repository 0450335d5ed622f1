package com.evvemex.beauty.texture.camera

/**
 * Exponential-backoff retry ladder for a preemption-driven camera reconnect.
 *
 * Scheduling ([schedule]) and cancellation ([deschedule]) are injected as platform operations.
 *
 * Backoff: [delaysMs], 1s/2s/4s/8s by default, with [attempt] advancing on every fired retry that
 * [canRetry] accepts, before [onRetry] runs. Exhausting the table latches [exhausted]: every later
 * [request] no-ops until [cancel] is called with `resetAttempts = true`.
 */
internal class PreemptionRetryLadder(
    private val schedule: (delayMs: Long, action: Runnable) -> Unit,
    private val deschedule: (Runnable) -> Unit,
    private val canRetry: (fence: Long) -> Boolean,
    private val onRetry: () -> Unit,
    private val onExhausted: (fence: Long) -> Unit,
    private val onAttempt: (attempt: Int, delayMs: Long) -> Unit = { _, _ -> },
    private val delaysMs: LongArray = longArrayOf(1_000L, 2_000L, 4_000L, 8_000L),
) {
    private var attempt = 0
    private var pending = false
    private var fence = 0L
    private var exhausted = false

    private val retryAction = Runnable {
        pending = false
        // Checked again at fire time with the stored fence; a rejection leaves attempt unchanged,
        // so the next request reuses the same delay.
        if (!canRetry(fence)) return@Runnable
        attempt += 1
        onRetry()
    }

    /** Cancel any scheduled retry; [resetAttempts] = a definitive external resolution. */
    fun cancel(resetAttempts: Boolean = false) {
        if (pending) {
            deschedule(retryAction)
            pending = false
        }
        // Without a reset, attempt carries across cancels and the next request takes the longer
        // delay.
        if (resetAttempts) {
            attempt = 0
            exhausted = false
        }
    }

    /**
     * Request a retry. No-op if one is already pending, the ladder is exhausted, or
     * [canRetry] rejects [fence] -- the caller's state gates.
     */
    fun request(fence: Long) {
        if (pending || exhausted || !canRetry(fence)) return
        // attempt indexes the table; with the defaults, the fifth request finds no entry, so at
        // most four retries run, after 1+2+4+8 = 15 s of total delay.
        val delay = delaysMs.getOrNull(attempt)
        if (delay == null) {
            exhausted = true
            onExhausted(fence)
            return
        }
        // The fence is stored only when a retry is actually scheduled.
        this.fence = fence
        pending = true
        // Reported 1-based: the first scheduled retry is attempt 1.
        onAttempt(attempt + 1, delay)
        schedule(delay, retryAction)
    }
}
