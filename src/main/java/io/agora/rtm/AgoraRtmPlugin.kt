package io.agora.rtm

import io.agora.rtm.bridge.AgoraRtmHostApi
import io.agora.rtm.bridge.RtmCallEventHandler
import io.agora.rtm.impl.AgoraRtmHostApiImpl
import io.flutter.embedding.engine.plugins.FlutterPlugin

/** Sets up the RTM host API, with its events sent to Dart through [RtmCallEventHandler]. */
class AgoraRtmPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val handler = RtmCallEventHandler(binding.binaryMessenger)
        AgoraRtmHostApi.setUp(binding.binaryMessenger, AgoraRtmHostApiImpl(binding.applicationContext, handler))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        AgoraRtmHostApi.setUp(binding.binaryMessenger, null)
    }
}
