// Stand-in for the firebase_crashlytics Flutter plugin's event relay, as app.dispatch.DispatchTask kind 24 calls it.
package io.flutter.plugins.firebase.crashlytics

import io.flutter.plugin.common.EventChannel

object FlutterFirebaseCrashlyticsPlugin {
    /** Sends the message to the event sink, when there is one. */
    @JvmStatic
    fun d(s: EventChannel.EventSink?, m: String?) {
        s?.success(m)
    }
}
