/*
 * Runs one of many small deferred actions, chosen by an integer kind, so that one Runnable class
 * can be posted to handlers, threads or executors for unrelated jobs: request callbacks, state
 * stores, network-type tracking, wake-lock release, video and player events, log batches, device
 * header collection, camera capture and surface cleanup. Each task holds an untyped target and
 * payload, and run casts them to the types its kind expects. Some kinds chain into others. Kind 9
 * starts a thread that runs kind 10, and kind 21 posts kind 22 or 23 to the main looper with its
 * result or its error.
 */
package app.dispatch

import android.content.Context
import android.content.IntentFilter
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.CameraCaptureSession
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Surface
import bridge.StatusRelay
import callbacks.InsetConsumer
import capture.CaptureCallbackWrapper
import channel.ChannelDispatcher
import channel.ChannelMessage
import checks.Checks
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.NetworkUtils
import belnerio.BelneRio
import com.zallavan.header.bridge.HeaderInfo
import com.yalantis.ucrop.a_2
import errors.RequestError
import errors.RequestFault
import events.IndexedEvent
import failures.LookupUnavailableException
import fonts.FontCallback
import handlers.RequestHandler
import device.header.DeviceInfoHeaderApi
import holders.SharedSlot
import holders.StateStore
import identity.IdentityInfo
import insets.InsetRefreshTask
import io.flutter.plugin.common.EventChannel
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import listeners.StateListener
import lookup.IdentityLookup
import media.TrackFormat
import media.VideoDimensions
import periods.PeriodId
import playback.DisplayTypeResolver
import playback.HandlerPoster
import playback.NetworkTypeTracker
import playback.StateRunnable
import playback.WakeLockController
import player.CompositeTimeline
import player.CounterSet
import player.CountersEvent
import player.DecoderStats
import player.FormatDetails
import player.PlaybackSnapshot
import player.PlayerCore
import player.TimelineHolder
import player.VideoSizeEvent
import receivers.ChangeReceiver
import relays.SurfaceRelay
import requests.QueuedRequest
import requests.RequestQueue
import responses.RequestResponse
import state.StateSource
import status.StatusItem
import status.StatusListener
import surfaces.SurfaceEvent
import sync.StateSync
import updates.PlaybackUpdate
import video.PlayerEventForwarder
import video.VideoOutput

/**
 * Target and payload are stored untyped and only cast inside run. A task built with the wrong
 * objects for its kind therefore fails with ClassCastException when it runs, not when it is
 * created. Casts to nullable types let a null payload pass through to the callee.
 */
class DispatchTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {

    /**
     * Builds a kind 14 task with the forwarder as target and the format as payload, so running it
     * stores the format on the player and sends the format event.
     */
    constructor(forwarder: PlayerEventForwarder, format: TrackFormat, details: FormatDetails) : this(14, forwarder, format)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind outside 0 to 28 falls through to the last branch, which treats the pair as a
        // surface and a texture to release.
        when (kind) {
            0 -> {
                // The relay's listener receives the item with a fixed second argument of 3.
                val relay = target as StatusRelay
                (relay.listener as StatusListener).onStatus(payload as StatusItem?, 3)
            }
            1 -> (target as InsetConsumer).accept(payload as InsetRefreshTask?)
            2 -> {
                (target as RequestHandler).callback().onResult(payload as RequestResponse?)
            }
            // The payload is a Ref.ObjectRef, so the error passed on is whatever its element holds
            // when this task runs, not what it held when the task was created.
            3 -> {
                (target as RequestHandler).callback().onError((payload as Ref.ObjectRef<*>).element)
            }
            4 -> {
                (target as RequestHandler).callback().onError(payload as RequestError?)
            }
            5 -> {
                (target as RequestHandler).callback().onError(payload as RequestFault?)
            }
            6 -> {
                val store = target as StateStore
                // The new state is derived from the current one and stored before the update is
                // posted, so anything reading the store afterwards already sees it, even when the
                // post is skipped.
                val newState = (payload as a_2).apply_2(store.state)
                store.state = newState
                val update = StateRunnable(store, newState, 1)
                val poster = store.poster as HandlerPoster
                // only post while the handler's thread is still running
                if (poster.handler.looper.thread.isAlive) {
                    poster.post(update)
                }
            }
            7 -> {
                val tracker = target as NetworkTypeTracker
                val context = payload as Context
                val filter = IntentFilter()
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                // Each run registers a new ChangeReceiver bound to the tracker, listening only for
                // the connectivity-change action.
                context.registerReceiver(ChangeReceiver(tracker, 1), filter)
            }
            8 -> {
                val receiver = target as ChangeReceiver
                val context = payload as Context
                val tracker = receiver.owner as NetworkTypeTracker
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                // maps the active network to the tracker's type codes
                val networkType = run detect@{
                    if (connectivityManager == null) {
                        // Without a connectivity service the code is 0. A SecurityException while
                        // reading the active network also gives 0, while no active network or a
                        // disconnected one gives 1.
                        return@detect 0
                    }
                    val activeNetworkInfo = try {
                        connectivityManager.activeNetworkInfo
                    } catch (e: SecurityException) {
                        return@detect 0
                    }
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                        return@detect 1
                    }
                    // Worked examples: Wi-Fi gives 2, mobile on EDGE gives 3, mobile on HSPA gives
                    // 4, mobile on LTE gives 5, and a mobile subtype not listed gives 6.
                    when (activeNetworkInfo.type) {
                        ConnectivityManager.TYPE_WIFI -> 2
                        // For the mobile variants the subtype picks the code. NR only maps to 9
                        // on API 29 and later.
                        ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN,
                        ConnectivityManager.TYPE_MOBILE_HIPRI -> when (activeNetworkInfo.subtype) {
                            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE -> 3
                            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_CDMA,
                            TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
                            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_HSDPA,
                            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                            TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_EVDO_B,
                            TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
                            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 4
                            TelephonyManager.NETWORK_TYPE_LTE -> 5
                            // IWLAN shares code 2 with Wi-Fi.
                            TelephonyManager.NETWORK_TYPE_IWLAN -> 2
                            TelephonyManager.NETWORK_TYPE_NR -> if (Build.VERSION.SDK_INT >= 29) 9 else 0
                            else -> 6
                        }
                        // WiMAX shares code 5 with LTE, ethernet gives 7, and any other network
                        // type gives 8.
                        ConnectivityManager.TYPE_WIMAX -> 5
                        ConnectivityManager.TYPE_ETHERNET -> 7
                        else -> 8
                    }
                }
                // On API 31 and later, a code of 5 is not stored directly but handed with the
                // context to DisplayTypeResolver. Every other code goes straight to the tracker.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    DisplayTypeResolver.resolve(context, tracker)
                } else {
                    tracker.updateType(networkType)
                }
            }
            9 -> {
                val controller = target as WakeLockController
                val shouldRelease = payload as AtomicBoolean
                val slot = controller.slot as SharedSlot
                // The thread is only started while the flag is set. The flag is read again on that
                // thread because it may be cleared between here and the moment the thread runs.
                if (shouldRelease.get()) {
                    val task = DispatchTask(10, slot, shouldRelease)
                    Thread(task, "ExoPlayer:WakeLockManager").start()
                }
            }
            10 -> {
                val slot = target as SharedSlot
                val shouldRelease = payload as AtomicBoolean
                // The check and the release both happen under the slot's lock, so code holding the
                // same lock can clear the flag or replace the wake lock without racing this
                // release. A null wake lock is skipped.
                synchronized(slot) {
                    if (shouldRelease.get()) {
                        val wakeLock = slot.value as PowerManager.WakeLock?
                        wakeLock?.release()
                    }
                }
            }
            11 -> {
                // The slot's value must be a VideoOutput. The dimensions go to its listener
                // unchanged, null included.
                val slot = target as SharedSlot
                (slot.value as VideoOutput).listener.onVideoSizeChanged(payload as VideoDimensions?)
            }
            12 -> {
                val forwarder = target as PlayerEventForwarder
                val stats = payload as DecoderStats?
                val relay = forwarder.relay
                // Decoder stats are handed to StateSync together with the player's stats listener.
                StateSync.apply(relay.player.statsListener, stats)
            }
            13 -> {
                val forwarder = target as PlayerEventForwarder
                val dimensions = payload as VideoDimensions?
                val relay = forwarder.relay
                val core = relay.player
                // The dimensions are stored on the player before event 25 is sent, so listeners
                // handling the event can read them back from the player.
                core.videoDimensions = dimensions
                core.listeners.sendEvent(25, VideoSizeEvent(dimensions))
            }
            14 -> {
                val forwarder = target as PlayerEventForwarder
                val format = payload as TrackFormat?
                val relay = forwarder.relay
                val core = relay.player
                // As with kind 13, the format is stored first so that handlers of event 1017 see
                // it on the player.
                core.trackFormat = format
                val collector = core.collector
                collector.send(collector.currentEventTime(), 1017, IndexedEvent(5))
            }
            15 -> {
                val forwarder = target as PlayerEventForwarder
                val counters = payload as CounterSet
                // takes the counters' lock so their latest values are visible here
                synchronized(counters) {}
                val relay = forwarder.relay
                val core = relay.player
                val collector = core.collector
                // The event time is taken for the period the player is currently reading, not from
                // currentEventTime as in kind 14.
                val eventTime = collector.eventTimeFor(collector.periodQueue.readingPeriod as PeriodId)
                collector.send(eventTime, 1020, CountersEvent(eventTime, counters, 4))
                // The stored format is cleared only after the counters event has been sent.
                core.trackFormat = null
            }
            16 -> {
                // The target is not used here; only the message is delivered.
                ChannelDispatcher.deliver(payload as ChannelMessage?)
            }
            17 -> {
                // Each entry is a map with optional keys: l for level, t for tag, m for message, f
                // for the file flag and c for the console flag. Missing or wrongly typed values
                // fall back to level 1, the default tag, an empty message, no file output and
                // console output.
                val entries = target as List<Map<String, Any?>>
                val logger = payload as BelneRio
                try {
                    // One Date serves the whole batch, so every entry written to file carries the
                    // same timestamp and rotateWriter is always given that same moment.
                    val date = Date()
                    for (entry in entries) {
                        val level = entry["l"] as? Int ?: 1
                        // Tags are cut to 23 characters, the tag length Android's Log accepts on
                        // older releases.
                        val tag = (entry["t"] as? String ?: "CREAM").take(23)
                        val message = entry["m"] as? String ?: ""
                        val writeToFile = entry["f"] as? Boolean ?: false
                        val writeToConsole = entry["c"] as? Boolean ?: true
                        if (writeToConsole) {
                            // Levels 0 to 4 map to verbose, debug, info, warn and error; any other
                            // number logs at debug.
                            when (level) {
                                0 -> Log.v(tag, message)
                                1 -> Log.d(tag, message)
                                2 -> Log.i(tag, message)
                                3 -> Log.w(tag, message)
                                4 -> Log.e(tag, message)
                                else -> Log.d(tag, message)
                            }
                        }
                        if (logger.fileEnabled && writeToFile) {
                            try {
                                logger.rotateWriter(date)
                                // If rotation leaves no writer, this entry is skipped and the loop
                                // moves on to the next one.
                                val writer = logger.writer ?: continue
                                writer.write(logger.timeFormat.format(date))
                                writer.write(" [")
                                writer.write(tag)
                                writer.write("] ")
                                writer.write(message)
                                writer.newLine()
                                writer.flush()
                            } catch (e: Throwable) {
                                // A failed write is logged and the loop goes on, so one bad entry
                                // does not drop the rest of the batch.
                                Log.e(tag, "Failed to write log entry to file", e)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // Only failures outside the guarded file write reach here, and they end
                    // processing of the remaining entries.
                    Log.e("CREAM", "Failed to process log batch", e)
                }
            }
            18 -> {
                val listeners = target as List<StateListener>
                val source = payload as StateSource
                for (listener in listeners) {
                    // source.current is read once per listener rather than once for the whole
                    // loop.
                    listener.onState(source.current)
                }
            }
            19 -> {
                // Both surface kinds forward the payload to the relay's consumer unchanged, null
                // included.
                val relay = target as SurfaceRelay
                val surface = payload as Surface?
                val consumer = relay.consumer
                consumer.onSurface(surface)
            }
            20 -> {
                val relay = target as SurfaceRelay
                val event = payload as SurfaceEvent?
                val consumer = relay.consumer
                consumer.onEvent(event)
            }
            21 -> {
                val api = target as DeviceInfoHeaderApi
                val callback = payload as (Any?) -> Unit
                // The header values are gathered on the thread running this task. The result or
                // the caught exception is then posted to the main looper as kind 22 or 23, so the
                // callback itself runs on the main thread.
                try {
                    var identityId = ""
                    val clientId = DeviceInfoHeaderApi.getUserAgent()
                    val context = api.context
                    val networkType = NetworkUtils.getNetworkType().name
                    val sdkVersionName = DeviceUtils.getSDKVersionName()
                    val appVersionCode = AppUtils.getAppVersionCode().toString()
                    val appVersionName = AppUtils.getAppVersionName()
                    val appPackageName = AppUtils.getAppPackageName()
                    val systemLanguageCode = api.getSystemLanguageCode()
                    val channelName = DeviceInfoHeaderApi.getSimCountry(context)
                    val regionCode = DeviceInfoHeaderApi.getGmtOffset()
                    val androidId = Settings.Secure.getString(context.contentResolver, "android_id")
                    // A null Android ID is hashed as if it were empty, and the hex digest is
                    // lowercased so that its letter case is the same on every device.
                    val hashedAndroidId = EncryptUtils.encryptMD5ToString(androidId ?: "").lowercase(Locale.ROOT)
                    val rawModel: String? = Build.MODEL
                    val model = if (rawModel != null) {
                        // Spaces and control characters at the ends are trimmed, then every
                        // whitespace run is removed, so a model such as "Pixel 7 Pro" becomes
                        // "Pixel7Pro".
                        Regex("\\s*").replace(rawModel.trim { it <= ' ' }, "")
                    } else {
                        ""
                    }
                    // A failed identity lookup is not fatal. LookupUnavailableException is
                    // swallowed silently, other exceptions are printed, and either way the header
                    // is built with an empty identity id.
                    val identityInfo: IdentityInfo? = try {
                        IdentityLookup.fetch(context)
                    } catch (e: LookupUnavailableException) {
                        null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (identityInfo != null) {
                        try {
                            val id = identityInfo.id
                            if (id != null) {
                                identityId = id
                            }
                        } catch (e: NullPointerException) {
                        }
                    }
                    val info = HeaderInfo(
                        clientId, networkType, sdkVersionName, appVersionCode, appVersionName, appPackageName,
                        systemLanguageCode, channelName, regionCode, hashedAndroidId, model, identityId
                    )
                    Handler(Looper.getMainLooper()).post(DispatchTask(22, callback, info))
                } catch (e: Exception) {
                    Handler(Looper.getMainLooper()).post(DispatchTask(23, callback, e))
                }
            }
            22 -> {
                val callback = target as (Any?) -> Unit
                // The pigeon reply takes a kotlin.Result.
                callback.invoke(Result.success(payload as HeaderInfo?))
            }
            23 -> {
                val callback = target as (Any?) -> Unit
                // The exception caught by kind 21 reaches the callback as a failed Result typed
                // for HeaderInfo.
                callback.invoke(Result.failure<HeaderInfo>(payload as Exception))
            }
            24 -> FlutterFirebaseCrashlyticsPlugin.d(target as EventChannel.EventSink?, payload as String?)
            25 -> (target as FontCallback).onFontLoaded(payload as Typeface?)
            26 -> {
                val core = target as PlayerCore
                val update = payload as PlaybackUpdate
                // Each update acknowledges some number of pending operations, and the snapshot is
                // applied only once the count reaches zero. For example, with 3 pending, updates
                // acknowledging 1 and then 2 apply only the second update's snapshot.
                core.pendingUpdates -= update.acknowledgedCount
                val remainingUpdates = core.pendingUpdates
                // A reason carried by an earlier update is kept until a snapshot is applied, even
                // if later updates carry none.
                if (update.reasonChanged) {
                    core.pendingReason = update.reason
                    core.hasPendingReason = true
                }
                if (remainingUpdates == 0) {
                    val snapshot = update.info as PlaybackSnapshot
                    val timeline = snapshot.timeline
                    // When the timeline goes from non-empty to empty, the masked index and
                    // position are reset to -1 and 0.
                    if (!core.playbackSnapshot.timeline.isEmpty() && timeline.isEmpty()) {
                        core.maskedIndex = -1
                        core.maskedPositionMs = 0L
                    }
                    if (!timeline.isEmpty()) {
                        val children = (timeline as CompositeTimeline).children.asList()
                        // The composite timeline must have exactly one child per holder, in the
                        // same order, because each holder gets the child at its own index.
                        // Otherwise checkState fails.
                        Checks.checkState(children.size == core.holders.size)
                        for (i in children.indices) {
                            (core.holders[i] as TimelineHolder).timeline = children[i]
                        }
                    }
                    // These starting values are what applySnapshot receives when no change is
                    // reported.
                    var positionUs = -9223372036854775807L
                    var index = -1
                    var changed = true
                    if (core.hasPendingReason) {
                        val bothEmpty = snapshot.timeline.isEmpty() && core.playbackSnapshot.timeline.isEmpty()
                        val samePeriod = snapshot.periodId == core.playbackSnapshot.periodId
                        val samePosition = snapshot.startPositionUs == core.playbackSnapshot.positionUs
                        // No change is reported when both timelines are empty, or when the period
                        // and the start position both match the previous snapshot.
                        if (bothEmpty || samePeriod && samePosition) {
                            changed = false
                        }
                        if (changed) {
                            index = core.currentIndex()
                            if (!timeline.isEmpty() && !snapshot.periodId.isNested()) {
                                val periodId = snapshot.periodId
                                val startPositionUs = snapshot.startPositionUs
                                val uid = periodId.uid
                                val period = core.period
                                timeline.fillPeriod(uid, period)
                                // For a non-nested period in a non-empty timeline, the period's
                                // offset is added. For example, a start of 2,000,000 us with an
                                // offset of 500,000 us gives 2,500,000 us. Otherwise the start
                                // position is used as it is.
                                positionUs = startPositionUs + period.offsetUs
                            } else {
                                positionUs = snapshot.startPositionUs
                            }
                        }
                    } else {
                        positionUs = -9223372036854775807L
                        index = -1
                        changed = false
                    }
                    // The flag is cleared before applySnapshot, so the next batch of updates
                    // starts without a reason unless one of them brings one.
                    core.hasPendingReason = false
                    core.applySnapshot(snapshot, 1, changed, core.pendingReason, positionUs, index, false)
                }
            }
            27 -> {
                val wrapper = target as CaptureCallbackWrapper
                val session = payload as CameraCaptureSession
                // The aborted sequence is reported to the delegate with a sequence id of -1.
                wrapper.delegate.onCaptureSequenceAborted(session, -1)
            }
            28 -> (target as RequestQueue).submit(payload as QueuedRequest?)
            else -> {
                // The surface is released before its texture.
                val surface = target as Surface
                val surfaceTexture = payload as SurfaceTexture
                surface.release()
                surfaceTexture.release()
            }
        }
    }
}
