/*
 * Runs one of four actions chosen by kind, casting the three untyped captured values to the types
 * that branch expects, so a kind paired with the wrong values throws ClassCastException only when
 * invoke runs. Kind 0 hands off to FaceBeautyPlugin.resetSdkOnDetach. Kind 1 starts a fetch for
 * the request's language. Kind 2 unregisters a network callback. Any other kind picks an operating
 * mode and passes it on to modeController.a.
 */
package com.evvemex.beauty

import a5.b_2
import garrimex.EventReporter
import garrimex.ReportCallback
import android.net.ConnectivityManager
import android.util.Log
import com.cybelor.ai_help.bridge.GarriMexConversationRequest
import di.f0_2
import h9.r_2
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import o7.a0_2
import ri.a_2
import ri.l_2
import app.runner.i0_2
import app.runner.r0_2
import s7.i_2
import x.h_2

// Runs one of several captured actions, selected by [kind].
class ActionDispatcher(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : a_2 {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> FaceBeautyPlugin.resetSdkOnDetach(
                first as AtomicBoolean,
                second as FaceBeautySdkInitializer,
                third as FaceBeautyPlugin,
            )

            1 -> {
                val reporter = first as EventReporter
                val request = second as GarriMexConversationRequest
                val callback = third as l_2
                // timeoutMs and sink are read from the reporter at this point and handed to the
                // ReportCallback together with the reporter, request and callback.
                val deadline = reporter.timeoutMs
                val timeout = reporter.sink
                reporter.client.fetch(
                    request.language,
                    ReportCallback(reporter, request, callback, deadline, timeout),
                )
                f0_2.a
            }

            2 -> {
                val callbackRegistered = first as Ref.BooleanRef
                val connectivityManager = second as ConnectivityManager
                val unregisterNetworkRequestCallback = third as r_2
                // The flag check keeps an unregistered callback away from
                // unregisterNetworkCallback, which throws IllegalArgumentException for a callback
                // it does not know.
                if (callbackRegistered.element) {
                    a0_2.e().a(i_2.a, "NetworkRequestConstraintController unregister callback")
                    connectivityManager.unregisterNetworkCallback(unregisterNetworkRequestCallback)
                }
                f0_2.a
            }

            else -> {
                val state = first as r0_2
                val modeController = second as h_2
                val context = third as i0_2
                // The config is used only when the check on state.e's value passes; a null config
                // always yields mode 0.
                val enabledConfig = if (state.e.value.c()) state.f.value else null
                val mode = if (enabledConfig != null) {
                    val code = enabledConfig.h
                    // Example: h of 1 gives mode 1, h of 0 gives 0, h of 5 passes through as 5.
                    if (code == 1) {
                        1
                    } else if (code != 0) {
                        if (code == 0 || code == 1) {
                            Log.e("CXCP", "Custom operating mode $code conflicts with standard modes")
                            b_2.k("kotlin.Unit")
                            return null
                        }
                        code
                    } else {
                        0
                    }
                } else {
                    0
                }
                // Whatever modeController.a returns becomes invoke's result for this branch.
                modeController.a(
                    mode,
                    enabledConfig,
                    false,
                    context,
                    null,
                    state.c.value,
                    state.d.value,
                )
            }
        }
    }
}
