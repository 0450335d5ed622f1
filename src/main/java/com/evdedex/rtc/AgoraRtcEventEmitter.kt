/*
 * Forwards event, error and metric maps from any thread to Flutter event sinks on the main thread.
 * Each emit captures the current sink and generation counter, then posts an action that sends only
 * if neither has changed by the time it runs. Setting a sink, clearing sinks or calling
 * newGeneration bumps the counter, so anything queued before that point is dropped. Audio-volume
 * metrics take their own path through a single pending slot and a scheduled flag, both guarded by
 * the instance lock.
 */
package com.evdedex.rtc

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.EventChannel
import java.util.concurrent.atomic.AtomicInteger

class AgoraRtcEventEmitter(
    private val postToMainThread: ((() -> Unit) -> Unit) = { action ->
        Handler(Looper.getMainLooper()).post { action() }
    },
) {
    // Captured at emit time and compared again in the posted action, so work queued before any
    // sink change or clear is discarded.
    private val generation = AtomicInteger(0)
    private var eventsSink: EventChannel.EventSink? = null
    private var metricsSink: EventChannel.EventSink? = null
    // Holds only the newest audio-volume map and is read and written under synchronized(this).
    private var pendingAudioMetric: Map<String, Any?>? = null
    // True while a flush is posted and not yet run, so at most one audio flush sits in the queue.
    private var audioMetricScheduled = false

    fun setEventsSink(sink: EventChannel.EventSink?) {
        generation.incrementAndGet()
        eventsSink = sink
    }

    fun setMetricsSink(sink: EventChannel.EventSink?) {
        generation.incrementAndGet()
        metricsSink = sink
    }

    fun newGeneration() {
        generation.incrementAndGet()
    }

    fun clearSinks() {
        generation.incrementAndGet()
        eventsSink = null
        metricsSink = null
        synchronized(this) {
            pendingAudioMetric = null
            audioMetricScheduled = false
        }
    }

    // Returns false only when no events sink is set; true means the event was queued, not that it
    // was delivered.
    fun emitEvent(map: Map<String, Any?>): Boolean {
        // These fields are read only for the error log below.
        val eventType = map["type"]
        val eventRoomId = map["roomId"]
        val eventUid = map["uid"]
        val eventSessionId = map["sessionId"]
        val sink = eventsSink ?: return false
        val expectedGeneration = generation.get()
        postToMainThread {
            if (generation.get() != expectedGeneration) {
                return@postToMainThread
            }
            // Both checks must pass: the generation must be unchanged and the field must still
            // hold the sink captured at emit time.
            if (eventsSink !== sink) {
                return@postToMainThread
            }
            try {
                sink.success(map)
            } catch (throwable: Throwable) {
                Log.e(
                    TAG,
                    "EVENT_SUCCESS_THROW type=$eventType room=$eventRoomId uid=$eventUid session=$eventSessionId",
                    throwable,
                )
                // Rethrown after logging, so the failure still surfaces on the main thread.
                throw throwable
            }
        }
        return true
    }

    fun emitMetric(map: Map<String, Any?>): Boolean {
        // Audio-volume maps skip the normal path and are coalesced instead.
        if (map["type"] == "audioVolume") return emitAudioMetric(map)
        val sink = metricsSink ?: return false
        val metricGeneration = generation.get()
        postToMainThread { sendMetric(metricGeneration, sink, map) }
        return true
    }

    // Audio volume metrics are coalesced: only the latest pending one is delivered per scheduled flush.
    private fun emitAudioMetric(map: Map<String, Any?>): Boolean {
        val sink = metricsSink ?: return false
        val audioGeneration = generation.get()
        synchronized(this) {
            pendingAudioMetric = map
            // For example, three calls before the flush runs: the first schedules the flush, the
            // next two only overwrite the map, and the flush delivers the third.
            if (audioMetricScheduled) return true
            audioMetricScheduled = true
        }
        postToMainThread { flushAudioMetric(audioGeneration, sink) }
        return true
    }

    fun emitError(code: String, message: String): Boolean {
        val sink = eventsSink ?: return false
        val errorGeneration = generation.get()
        postToMainThread { sendError(errorGeneration, sink, code, message) }
        return true
    }

    private fun flushAudioMetric(
        expectedGeneration: Int,
        sink: EventChannel.EventSink,
    ) {
        // The flag is cleared and the slot taken before the checks below, so a later emit
        // schedules a fresh flush even if this one is dropped.
        val metric = synchronized(this) {
            audioMetricScheduled = false
            val taken = pendingAudioMetric
            pendingAudioMetric = null
            taken
        } ?: return
        if (generation.get() != expectedGeneration) return
        if (metricsSink !== sink) return
        sink.success(metric)
    }

    private fun sendMetric(
        expectedGeneration: Int,
        sink: EventChannel.EventSink,
        map: Map<String, Any?>,
    ) {
        if (generation.get() != expectedGeneration) return
        if (metricsSink !== sink) return
        sink.success(map)
    }

    private fun sendError(
        expectedGeneration: Int,
        sink: EventChannel.EventSink,
        code: String,
        message: String,
    ) {
        if (generation.get() != expectedGeneration) return
        if (eventsSink !== sink) return
        // The error is sent with null details.
        sink.error(code, message, null)
    }

    companion object {
        private const val TAG = "RTC-AGORA"
    }
}
