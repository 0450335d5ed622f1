/*
 * Runs one of four fixed actions chosen by kind, reading each action's inputs from first, second
 * and third through unchecked casts, so a mismatched argument throws ClassCastException only when
 * invoke runs. Kind 1 queues a conversation display behind the host's init state machine. Kind 2
 * unregisters a network callback. Kind 0 delegates to FaceBeautyPlugin.resetSdkOnDetach. Any other
 * kind builds a stream mode and forwards it, with media and channel values, to a dispatcher. Kinds
 * 1 and 2 return Unit, and kind 0 returns the delegate's result.
 */
package com.evvemex.beauty

import android.net.ConnectivityManager
import android.util.Log
import garrimex.host.GarriMexHostImpl
import garrimex.host.ShowConversationCallback
import com.cybelor.ai_help.bridge.GarriMexConversationRequest
import h9.r_2
import kotlin.jvm.internal.Ref
import o7.a0_2
import app.support.g0_2
import app.support.p0_2
import x.h_2
import java.util.concurrent.atomic.AtomicBoolean
import a5.b_2
import s7.i_2

/**
 * 按 [kind] 分发的回调；[first]、[second]、[third] 为对应分支捕获的参数。
 */
class DispatchingCallback(
    val first: Any?,
    val second: Any?,
    val third: Any?,

    /**
     * 回调分支索引。
     */
    val kind: Int,

    ) : () -> Any? {


    override fun invoke(): Any? {


        return when (this.kind) {
            1 -> {
                val host = this.first as GarriMexHostImpl
                val request = this.second as GarriMexConversationRequest
                val callback = this.third as (Result<Unit>) -> Unit
                // timeoutMs and lastInitError are read from the host at invoke time. They go into
                // ShowConversationCallback together with the caller's result callback, and
                // runAfterInit schedules that callback for the request's language.
                val timeoutMs = host.timeoutMs
                val initError = host.lastInitError
                host.initStateMachine.runAfterInit(
                    request.language,
                    ShowConversationCallback(
                        host,
                        request,
                        callback,
                        timeoutMs,
                        initError
                    )
                )
                Unit
            }

            2 -> {
                val controller = this.first as Ref.BooleanRef
                val connectivityManager = this.second as ConnectivityManager
                val callback = this.third as r_2

                // The callback is unregistered only when the shared BooleanRef is true, so a
                // callback that was never registered is not passed to unregisterNetworkCallback.
                if (controller.element) {
                    a0_2.e().a(i_2.a, "NetworkRequestConstraintController unregister callback")
                    connectivityManager.unregisterNetworkCallback(callback)
                }
                Unit
            }

            0-> {
                val isAttached = this.first as AtomicBoolean
                val initializer = this.second as FaceBeautySdkInitializer
                val plugin = this.third as FaceBeautyPlugin

                FaceBeautyPlugin.resetSdkOnDetach(isAttached, initializer, plugin)
            }

            else-> {
                val sdkEnvironmentGate = this.first as p0_2
                val streamDispatcher = this.second as h_2
                val publishApprovedStatus = this.third as g0_2

                // The status is used only when the gate's e value reports c() as true. Otherwise
                // it stays null and the mode below falls back to 0.
                val gatedStatus = if(sdkEnvironmentGate.e.value.c()) sdkEnvironmentGate.f.value else null

                // 1、0 为标准模式，其余值按自定义模式原样传入。
                val streamCreateMode: Int = if (gatedStatus != null) {
                    // Example: h = 1 gives mode 1, h = 0 gives mode 0, and h = 7 passes through as
                    // mode 7.
                    when (val mode = gatedStatus.h) {
                        1 -> 1
                        0 -> 0
                        else -> {
                            if (mode == 0 || mode == 1) {
                                Log.e(
                                    "CXCP",
                                    "Custom operating mode $mode conflicts with standard modes",
                                )
                                b_2.k("kotlin.Unit")
                                return null
                            }
                            mode
                        }
                    }
                } else {
                    0
                }
                // The c and d values are read from the gate after the mode is settled and are
                // passed on unchanged.
                val mediaOptions = sdkEnvironmentGate.c.value
                val channelExtra = sdkEnvironmentGate.d.value

                val able = publishApprovedStatus
                // The third and fifth arguments are always false and null. gatedStatus is passed
                // as it is, so it is null whenever the gate is closed.
                streamDispatcher.a(streamCreateMode, gatedStatus, false, able, null, mediaOptions, channelExtra)
            }
        }


    }
}
