/*
 * Routes one OneArgAction callback to one of three RecordingCoordinator step handlers, chosen by
 * the kind fixed at construction. Each instance holds the coordinator, start time, ref and
 * request. invoke casts its single argument to the type that handler takes, forwards it with the
 * held values, and returns the handler's result.
 */
package com.evvemex.beauty.texture.output

import callback.OneArgAction
import kotlin.jvm.internal.z_2

class RecordingStepCallback : OneArgAction {
    // 0: timestamp step, 1: path step, otherwise: error step
    @JvmField
    val kind: Int
    @JvmField
    val coordinator: RecordingCoordinator
    @JvmField
    val startTime: Long
    @JvmField
    val ref: z_2
    @JvmField
    val request: RecordingCoordinator.RecordingRequest

    /**
     * Sets kind to 0, so this instance expects a Long timestamp; startTime and ref are taken in
     * the opposite order to the other constructor.
     */
    constructor(
        coordinator: RecordingCoordinator,
        ref: z_2,
        startTime: Long,
        request: RecordingCoordinator.RecordingRequest
    ) {
        this.kind = 0
        this.coordinator = coordinator
        this.startTime = startTime
        this.ref = ref
        this.request = request
    }

    constructor(
        coordinator: RecordingCoordinator,
        startTime: Long,
        ref: z_2,
        request: RecordingCoordinator.RecordingRequest,
        kind: Int
    ) {
        this.kind = kind
        this.coordinator = coordinator
        this.startTime = startTime
        this.ref = ref
        this.request = request
    }

    /**
     * The casts throw on null or a mismatched type instead of reaching the coordinator, e.g. kind
     * 1 given a Long fails at the String cast.
     */
    override fun invoke(obj: Any?): Any? {
        when (kind) {
            0 -> {
                val timestampMs = obj as Long
                return RecordingCoordinator.onStepTimestamp(coordinator, startTime, ref, request, timestampMs)
            }
            1 -> {
                val outputPath = obj as String
                return RecordingCoordinator.onStepPath(coordinator, startTime, ref, request, outputPath)
            }
            else -> {
                val message = obj as String
                return RecordingCoordinator.onStepError(coordinator, startTime, ref, request, message)
            }
        }
    }
}
