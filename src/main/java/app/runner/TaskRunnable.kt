/*
 * Runs one of many small tasks selected by an integer kind, casting target and arg to whatever
 * types that branch expects. The tasks forward results and errors to callbacks, classify the
 * active network, release a wake lock, write batched log entries, gather device and app details
 * for a header, reconcile timeline updates on a player object and release surfaces. Some branches
 * schedule further TaskRunnables: kind 8 starts a thread that runs kind 9, and kind 20 posts kind
 * 21 on success or kind 22 on failure to the main looper. The kind must match the runtime types of
 * target and arg, or a cast throws when run executes.
 */
package app.runner

import a0.r1_2
import a0.s1_2

import android.content.Context
import android.content.IntentFilter
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.CameraCaptureSession
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.Surface

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.NetworkUtils
import com.zallavan.header.bridge.HeaderInfo

import io.flutter.plugin.common.EventChannel
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin

import java.io.BufferedWriter
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

import p3.k1_2

import w3.h1_2
import w3.m1_2

import x.b3

/**
 * Nothing is checked at construction; a wrong target or arg type only shows up as a
 * ClassCastException inside run.
 */
class TaskRunnable(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val arg: Any?) : Runnable {

    // The third argument is not kept.
    constructor(target: s4.d0_2, arg: p3.t_2, ignored: w3.f_2) : this(13, target, arg)

    override fun run() {
        when (kind) {
            0 -> (target as e2.a_2).accept(arg as h0.e_2)
            1 -> (target as s2.b_2).f().onResult(arg as j2.p_2)
            2 -> (target as s2.b_2).f().onError((arg as kotlin.jvm.internal.z_2).a)
            3 -> (target as s2.b_2).f().onError((arg as k2.k_2))
            4 -> (target as s2.b_2).f().onError((arg as k2.l_2))
            5 -> {
                val b = target as k1.b_2
                // The field p is replaced by the result before anything is posted, so it holds the
                // new value even when delivery is skipped below.
                val r = (arg as com.yalantis.ucrop.a_2).apply_2(b.p)
                b.p = r
                val handler = b.d as s3.e0_2
                // Posting is skipped once the handler's looper thread has ended, since a dead
                // looper cannot process messages.
                if (handler.a.looper.thread.isAlive) {
                    handler.c(s3.b_2(b, r, 1))
                }
            }
            6 -> {
                val filter = IntentFilter()
                // The legacy connectivity-change broadcast action; the receiver wraps the observer
                // with selector 1.
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                (arg as Context).registerReceiver(i.z_2(target as s3.s_2, 1), filter)
            }
            7 -> {
                val receiver = target as i.z_2
                val context = arg as Context
                val observer = receiver.b as s3.s_2
                // Every path yields a code, with 0 used when the connectivity service is missing
                // or access is refused.
                val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager?
                // Maps the active network to the observer's network type codes.
                val networkType = run {
                    if (connectivityManager == null) {
                        return@run 0
                    }
                    // Reading the active network can throw SecurityException without the needed
                    // permission; that case also yields 0.
                    val activeNetworkInfo: NetworkInfo? = try {
                        connectivityManager.activeNetworkInfo
                    } catch (e: SecurityException) {
                        return@run 0
                    }
                    // No active network, or one that is not connected, yields 1 before the type is
                    // examined.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                        return@run 1
                    }
                    // Worked example: type 0 with subtype 13 gives 5, type 1 gives 2, and subtype
                    // 18 in the mobile-type group also gives 2; any type not listed gives 8.
                    when (activeNetworkInfo.type) {
                        0, 4, 5 -> when (activeNetworkInfo.subtype) {
                            1, 2 -> 3
                            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                            13 -> 5
                            18 -> 2
                            // Subtype 20 gives 9 only on API 29 or later and 0 on older releases.
                            20 -> if (Build.VERSION.SDK_INT >= 29) 9 else 0
                            else -> 6
                        }
                        1 -> 2
                        6 -> 5
                        9 -> 7
                        else -> 8
                    }
                }
                // On API 31 and later a code of 5 is not reported directly but handed to s3.q_2.a
                // with the context and observer.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    s3.q_2.a(context, observer)
                } else {
                    observer.c(networkType)
                }
            }
            8 -> {
                val manager = (target as s3.k0_2).c as k1.c_2
                val flag = arg as AtomicBoolean
                if (flag.get()) {
                    // The wake lock is released on a new thread rather than the caller's, and only
                    // if the flag is still set when this branch runs.
                    Thread(TaskRunnable(9, manager, flag), "ExoPlayer:WakeLockManager").start()
                }
            }

            9 -> {
                val manager = target as k1.c_2
                val flag = arg as AtomicBoolean
                // The flag is checked again under the manager's lock, so a flag cleared after kind
                // 8 scheduled this thread prevents the release; a null wake lock is ignored.
                synchronized(manager) {
                    if (flag.get()) {
                        (manager.c as PowerManager.WakeLock?)?.release()
                    }
                }
            }
            10 -> ((target as k1.c_2).c as s4.d_2).h.onVideoSizeChanged(arg as k1_2)
            11 -> w.c_2.a((target as s4.d0_2).b.a.H, arg as w3.d_2)
            12 -> (target as s4.d0_2).b.run {
                // The value is stored on the object before event 25 is sent with it wrapped.
                a.h0 = (arg as k1_2)
                a.n.e(25, w3.y_2(arg as k1_2))
            }

            13 -> (target as s4.d0_2).b.run {
                a.T = arg as p3.t_2
                val t = a.t
                t.l(t.k(), 1017, x3.c_2(5))
            }
            14 -> {
                val counters = arg as w3.e_2
                // Entering and leaving the counters' monitor waits for any thread holding that
                // lock and makes its earlier writes visible before the counters are read below.
                synchronized(counters) { }
                (target as s4.d0_2).b.run {
                    a.run {
                        val t = t
                        val eventTime = t.h(t.e.e as m4.k0_2)
                        t.l(eventTime, 1020, w3.g0_2(eventTime, counters, 4))
                        // T is cleared only after event 1020 has been recorded with the counters.
                        T = null
                    }
                }
            }

            15 -> sc.j.b(arg as sc.k_2)
            16 -> {
                val entries = target as List<*>
                val logger = arg as t9.d_2
                try {
                    // One Date is taken per batch, so every file line in the batch carries the
                    // same timestamp.
                    val date = Date()
                    // Each entry: l = level, t = tag, m = message, f = write to file, c = print to logcat.
                    for (entry in entries) {
                        val map = entry as Map<*, *>
                        // Defaults: level 1 (debug), console output on, file output off; a level
                        // outside 0..4 also logs at debug. Example: an entry holding only m = "hi"
                        // prints "hi" at debug and is not written to the file.
                        val level = map["l"] as? Int ?: 1
                        val tag = aj.e0_2.P(23, map["t"] as? String ?: "CREAM")
                        val message = map["m"] as? String ?: ""
                        val toFile = map["f"] as? Boolean ?: false
                        val toConsole = map["c"] as? Boolean ?: true
                        if (toConsole) {
                            when (level) {
                                0 -> Log.v(tag, message)
                                1 -> Log.d(tag, message)
                                2 -> Log.i(tag, message)
                                3 -> Log.w(tag, message)
                                4 -> Log.e(tag, message)
                                else -> Log.d(tag, message)
                            }
                        }
                        // File output needs both the logger's flag f and the entry's own f value.
                        if (logger.f && toFile) {
                            try {
                                logger.b(date)
                                // b(date) runs before h is read; if h is still null the entry is
                                // skipped without writing.
                                val writer: BufferedWriter = logger.h ?: continue
                                writer.write(logger.j.format(date))
                                writer.write(" [")
                                writer.write(tag)
                                writer.write("] ")
                                writer.write(message)
                                writer.newLine()
                                writer.flush()
                            } catch (e: Throwable) {
                                Log.e(tag, "Failed to write log entry to file", e)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    Log.e("CREAM", "Failed to process log batch", e)
                }
            }
            17 -> {
                val callbacks = target as List<t7.a_2>
                val result = arg as u7.e_2
                // Every callback receives the same field e of the result, in list order.
                callbacks.forEach { it.a(result.e) }
            }

            /* surface */
            18 -> {
                val d = target as mb.m_2
                d.b.c(arg as Surface)
            }

            19 -> {
                val d = target as mb.m_2
                d.b.g(arg as kb.t_2)
            }

            20 -> {
                val oContext = target as v9.a_2
                // This branch gathers the details on the calling thread and reports back only via
                // the main looper, as kind 21 with the HeaderInfo or kind 22 with any Exception
                // thrown here.
                val resultHandler = arg as ri.l_2

                try {

                    val oInfo = v9.a_2.c()

                    val systemInfo = oContext.a

                    val network = NetworkUtils.getNetworkType().name
                    val osVersion = DeviceUtils.getSDKVersionName()
                    val appVersion = AppUtils.getAppVersionCode().toString()
                    val appShortVersion = AppUtils.getAppVersionName()
                    val bundleId = AppUtils.getAppPackageName()
                    val locale = oContext.getSystemLanguageCode()
                    val cpuAbi = v9.a_2.a(systemInfo)
                    val appTimeZone = v9.a_2.b()
                    // The value is read from the ANDROID_ID secure setting; a null value is hashed
                    // as an empty string and the MD5 hex is lowercased.
                    val ipAddress =
                        Settings.Secure.getString(
                            systemInfo.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    val oDeviceId =
                        EncryptUtils.encryptMD5ToString(ipAddress ?: "")
                            .lowercase(Locale.ROOT)

                    // Model name with surrounding control characters and all whitespace removed.
                    val deviceModel: String? = Build.MODEL
                    // Example: a model of "Ab Cd 1" becomes "AbCd1", and a null model becomes an
                    // empty string.
                    var sFinalDeviceModel =
                        if (deviceModel != null) Pattern.compile("\\s*")
                            .matcher(deviceModel.trim { it <= ' ' })
                            .replaceAll("") else ""

                    // An ed.g_2 is swallowed quietly while other exceptions are printed; either
                    // way the result is null and gsfid stays empty.
                    val oAmsInfo = try {
                        wc.b_2.a(systemInfo)
                    } catch (e: ed.g_2) {
                        null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    var gsfid = ""
                    if (oAmsInfo != null) {
                        try {
                            // A null c, or a NullPointerException while reading it, also leaves
                            // gsfid empty.
                            gsfid = oAmsInfo.c ?: ""
                        } catch (e: NullPointerException) {
                            gsfid = ""
                        }
                    }

                    val headInfo = HeaderInfo(
                        oInfo,
                        network,
                        osVersion,
                        appVersion,
                        appShortVersion,
                        bundleId,
                        locale,
                        cpuAbi,
                        appTimeZone,
                        oDeviceId,
                        sFinalDeviceModel,
                        gsfid
                    )
                    Handler(Looper.getMainLooper()).post(TaskRunnable(21, resultHandler, headInfo))

                } catch (e: Exception) {
                    Handler(Looper.getMainLooper()).post(TaskRunnable(22, resultHandler, e))
                }
            }
            21->{
                val resultHandler = target as ri.l_2
                val headInfo = arg as HeaderInfo
                // Runs on the main thread and hands the header, wrapped in di.p_2, to the result
                // handler.
                resultHandler.invoke(di.p_2(headInfo))
            }
            22->p3.a_2.u(di.o_2(arg as Exception), target as ri.l_2)
            23->FlutterFirebaseCrashlyticsPlugin.d((target as EventChannel.EventSink), arg as String)
            24->((target as w1.j)).b(arg as Typeface)
            25->{
                val self = target as w3.f0_2
                val arg = arg as b6.y_2
                self.run {
                    // K counts outstanding operation acknowledgements; each update subtracts the
                    // number it acknowledges in arg.b.
                    K -= arg.b
                    val pendingOperationAcks = K
                    // A pending position change (L and M) is remembered even from an update that
                    // is not applied yet, so the final update of a batch still reports it.
                    if (arg.d) {
                        L = arg.f
                        M = true
                    }
                    // While acknowledgements are outstanding, the update is not applied and run
                    // returns here.
                    if (pendingOperationAcks != 0) return
                    val timelineWrapper = arg.e as h1_2
                    val newTimeline = timelineWrapper.a

                    // Reset the masked position when the new timeline is empty but the previous one was not.
                    if (!j0.a.p() && newTimeline.p()) {
                        k0 = -1
                        l0 = 0L
                    }

                    if (!newTimeline.p()) {
                        // Children of the new timeline are copied into the entries of q by
                        // matching index.
                        val newTimelineChildren = (newTimeline as m1_2).i

                        ge.r_2.o(newTimelineChildren.size == q.size)
                        for (i in newTimelineChildren.indices) {
                            (q[i] as w3.b0_2).b = newTimelineChildren[i] as p3.z0_2
                        }
                    }

                    var positionDiscontinuity = true
                    var newWindowIndex = -1
                    var newPeriodPositionUs = -9223372036854775807L
                    // A discontinuity is only considered when M was set by this or an earlier
                    // batched update; otherwise the window index stays -1, the position keeps its
                    // sentinel and no discontinuity is reported.
                    if (M) {
                        val bothEmpty = timelineWrapper.a.p() && j0.a.p()
                        val samePeriod = timelineWrapper.b.equals(j0.b)
                        val samePosition = timelineWrapper.d == j0.s
                        // No discontinuity when both timelines are empty, or when the period b and
                        // position d match j0's b and s.
                        if (bothEmpty || samePeriod && samePosition) {
                            positionDiscontinuity = false
                        }
                        if (positionDiscontinuity) {
                            newWindowIndex = g()
                            // With a non-empty timeline and b.b() false, g fills period for b.a
                            // and the position becomes d plus period.e; otherwise d is used as is.
                            if (!newTimeline.p() && !timelineWrapper.b.b()) {
                                val period = p
                                newTimeline.g(timelineWrapper.b.a, period)
                                newPeriodPositionUs = timelineWrapper.d + period.e
                            } else {
                                newPeriodPositionUs = timelineWrapper.d
                            }
                        }
                    } else {
                        newPeriodPositionUs = -9223372036854775807L
                        newWindowIndex = -1
                        positionDiscontinuity = false
                    }
                    // M is cleared before O runs, so a later update without arg.d does not repeat
                    // the discontinuity.
                    M = false
                    O(
                        timelineWrapper,
                        1,
                        positionDiscontinuity,
                        L,
                        newPeriodPositionUs,
                        newWindowIndex,
                        false
                    )
                }

            }
            // The abort callback receives -1 as the sequence id.
            26->(target as s.u_2).a.onCaptureSequenceAborted(arg as CameraCaptureSession,-1)
            27->(target as r1_2).i((arg as s1_2))
            // The Surface is released before the SurfaceTexture it was built on.
            28->{
                (target as Surface).release()
                (arg as SurfaceTexture).release()
            }
            else -> {
                (target as b3).let {
                    // Any kind not matched above lands here; the flag is set while the wrapped
                    // runnable runs and removed in finally, even if that runnable throws.
                    val flag = it.d
                    flag.set(true)
                    try {
                        (arg as Runnable).run()
                    } finally {
                        flag.remove()
                    }
                }
            }
        }
    }

}
