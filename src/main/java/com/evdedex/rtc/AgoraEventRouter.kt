/*
 * Turns Agora engine callbacks into flat string-keyed maps and forwards them to the attached
 * AgoraRtcEventEmitter, either as events or as metrics. Each callback in handler reads the room
 * and session ids from the provider lambdas at callback time. emitEvent or emitMetric then
 * captures the current emitter and hands the build-and-send step to postToMainThread, which by
 * default posts to the Android main looper. The map is built only when that posted action runs:
 * type, roomId, sessionId and timestampMs come first, then the callback's own fields. Nothing is
 * queued while no emitter is attached, and failures inside the posted action are logged, not
 * rethrown.
 */
package com.evdedex.rtc

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.agora.rtc2.IRtcEngineEventHandler

/**
 * Most callbacks take their room id from channelIdProvider, onLeaveChannel takes it from
 * leaveChannelIdProvider, and onJoinChannelSuccess takes it from its own argument. A null id from
 * any provider becomes an empty string. postToMainThread can be any function that eventually runs
 * the action it is given, including one that runs it at once.
 */
class AgoraEventRouter(
    private val channelIdProvider: () -> String?,
    private val leaveChannelIdProvider: () -> String?,
    private val sessionIdProvider: () -> String?,
    private val postToMainThread: (() -> Unit) -> Unit = ::postOnMainLooper
) {
    companion object {
        private const val TAG = "RTC-AGORA"

        /**
         * A new Handler is made on every call, and the action runs later on the main thread, not
         * on the thread that delivered the callback.
         */
        private fun postOnMainLooper(action: () -> Unit) {
            Handler(Looper.getMainLooper()).post(action)
        }

        /**
         * linkedMapOf keeps insertion order, so the four common keys always come before the fields
         * added by fill. timestampMs is read when the posted action runs, not when the engine
         * fired the callback. Catching Throwable keeps a throwing fill or emitter from escaping
         * the posted action.
         */
        private fun emitEventNow(
            type: String,
            roomId: String,
            sessionId: String,
            fill: (MutableMap<String, Any?>) -> Unit,
            emitter: AgoraRtcEventEmitter
        ) {
            try {
                val event = linkedMapOf<String, Any?>(
                    "type" to type,
                    "roomId" to roomId,
                    "sessionId" to sessionId,
                    "timestampMs" to System.currentTimeMillis()
                )
                fill(event)
                emitter.emitEvent(event)
            } catch (error: Throwable) {
                Log.e(
                    TAG,
                    "ROUTER_EMIT_EVENT_FAILED type=$type room=$roomId session=$sessionId",
                    error
                )
            }
        }

        /**
         * Same construction as emitEventNow, but the map is routed to emitter.emitMetric and
         * failures are logged under a separate message.
         */
        private fun emitMetricNow(
            type: String,
            roomId: String,
            sessionId: String,
            fill: (MutableMap<String, Any?>) -> Unit,
            emitter: AgoraRtcEventEmitter
        ) {
            try {
                val event = linkedMapOf<String, Any?>(
                    "type" to type,
                    "roomId" to roomId,
                    "sessionId" to sessionId,
                    "timestampMs" to System.currentTimeMillis()
                )
                fill(event)
                emitter.emitMetric(event)
            } catch (error: Throwable) {
                Log.e(
                    TAG,
                    "ROUTER_EMIT_METRIC_FAILED type=$type room=$roomId session=$sessionId",
                    error
                )
            }
        }

        /**
         * uid is stored as its decimal string while elapsed stays an Int, so uid 42 with elapsed
         * 350 gives "uid" = "42" and "elapsed" = 350.
         */
        private fun putJoinChannelFields(
            uid: Int,
            elapsed: Int,
            map: MutableMap<String, Any?>
        ) {
            map["uid"] = uid.toString()
            map["elapsed"] = elapsed
        }

        private fun putUserJoinedFields(
            uid: Int,
            elapsed: Int,
            map: MutableMap<String, Any?>
        ) {
            map["uid"] = uid.toString()
            map["elapsed"] = elapsed
        }

        private fun putUserOfflineFields(
            uid: Int,
            reason: Int,
            map: MutableMap<String, Any?>
        ) {
            map["uid"] = uid.toString()
            map["reason"] = reason
        }

        /**
         * state and reason are passed through as raw engine integers, with no mapping to names.
         */
        private fun putConnectionStateFields(
            state: Int,
            reason: Int,
            map: MutableMap<String, Any?>
        ) {
            map["state"] = state
            map["reason"] = reason
        }

        private fun putVolumeField(
            volume: Int,
            map: MutableMap<String, Any?>
        ) {
            map["volume"] = volume
        }

        private fun putNetworkQualityFields(
            uid: Int,
            txQuality: Int,
            rxQuality: Int,
            map: MutableMap<String, Any?>
        ) {
            map["uid"] = uid.toString()
            map["txQuality"] = txQuality
            map["rxQuality"] = rxQuality
        }

        /**
         * stats is read inside the posted action, so the map holds the values the RtcStats object
         * has at that moment.
         */
        private fun putLeaveChannelStats(
            stats: IRtcEngineEventHandler.RtcStats,
            map: MutableMap<String, Any?>
        ) {
            map["duration"] = stats.totalDuration
            map["txBytes"] = stats.txBytes
            map["rxBytes"] = stats.rxBytes
        }
    }

    @Volatile
    private var emitter: AgoraRtcEventEmitter? = null

    /**
     * The object the engine is given to deliver callbacks. Join, user, connection and leave
     * callbacks become events, while volume and network quality become metrics.
     */
    val handler: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            // The room id comes from the callback's own channel argument here rather than from
            // channelIdProvider.
            emitEvent(
                "joinChannelSuccess",
                roomId = channel,
                sessionId = sessionIdProvider().orEmpty()
            ) { map -> putJoinChannelFields(uid, elapsed, map) }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            emitEvent(
                "userJoined",
                roomId = channelIdProvider().orEmpty(),
                sessionId = sessionIdProvider().orEmpty()
            ) { map -> putUserJoinedFields(uid, elapsed, map) }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            emitEvent(
                "userOffline",
                roomId = channelIdProvider().orEmpty(),
                sessionId = sessionIdProvider().orEmpty()
            ) { map -> putUserOfflineFields(uid, reason, map) }
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            emitEvent(
                "connectionStateChanged",
                roomId = channelIdProvider().orEmpty(),
                sessionId = sessionIdProvider().orEmpty()
            ) { map -> putConnectionStateFields(state, reason, map) }
        }

        // The metric carries only totalVolume, under the key volume; the speakers array is not
        // read.
        override fun onAudioVolumeIndication(
            speakers: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?,
            totalVolume: Int
        ) {
            emitMetric(
                "audioVolume",
                roomId = channelIdProvider().orEmpty(),
                sessionId = sessionIdProvider().orEmpty()
            ) { map -> putVolumeField(totalVolume, map) }
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            emitMetric(
                "networkQuality",
                roomId = channelIdProvider().orEmpty(),
                sessionId = sessionIdProvider().orEmpty()
            ) { map -> putNetworkQualityFields(uid, txQuality, rxQuality, map) }
        }

        // The room id for leaving comes from leaveChannelIdProvider, not channelIdProvider.
        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats) {
            emitEvent(
                "leaveChannel",
                roomId = leaveChannelIdProvider().orEmpty(),
                sessionId = sessionIdProvider().orEmpty()
            ) { map -> putLeaveChannelStats(stats, map) }
        }
    }

    fun attachEmitter(newEmitter: AgoraRtcEventEmitter) {
        emitter = newEmitter
    }

    /**
     * Actions that are already posted keep the emitter they captured, so they can still deliver
     * after this call.
     */
    fun detachEmitter() {
        emitter = null
    }

    private fun emitEvent(
        type: String,
        roomId: String,
        sessionId: String,
        fill: (MutableMap<String, Any?>) -> Unit
    ) {
        // The emitter is read once here. If it is null the method returns before posting, so fill
        // never runs and no map is built.
        val currentEmitter = emitter ?: return
        postToMainThread {
            emitEventNow(type, roomId, sessionId, fill, currentEmitter)
        }
    }

    private fun emitMetric(
        type: String,
        roomId: String,
        sessionId: String,
        fill: (MutableMap<String, Any?>) -> Unit
    ) {
        val currentEmitter = emitter ?: return
        postToMainThread {
            emitMetricNow(type, roomId, sessionId, fill, currentEmitter)
        }
    }
}
