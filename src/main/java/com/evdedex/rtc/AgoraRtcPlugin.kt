/*
 * Bridges the Flutter host API to an RTC controller obtained from AgoraEngineHolder. On attach it
 * registers the host API, two event channels whose stream handlers hand their sinks to the
 * engine's emitter, and the remote view factory. A per-attachment counter, together with an
 * identity check on the emitter, makes handlers from an earlier attachment ignore late callbacks.
 * Host calls delegate to the controller and treat a result code of 0 as success. destroy clears
 * the sinks and releases the engine, and it destroys the engine only when the holder reports the
 * release.
 */
package com.evdedex.rtc

import android.content.Context
import com.evdedex.rtc.pigeon.AgoraInitRequest
import com.evdedex.rtc.pigeon.AgoraJoinRequest
import com.evdedex.rtc.pigeon.AgoraRtcHostApi
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.platform.PlatformViewFactory

class AgoraRtcPlugin(
    private val controllerFactory: () -> AgoraRtcController = { AgoraRtcController() },
    private val remoteViewFactory: () -> Any = { AgoraRemoteViewFactory() },
) : FlutterPlugin,
    AgoraRtcHostApi {
    // Set only in onAttachedToEngine; calling initEngine before attach throws
    // UninitializedPropertyAccessException.
    private lateinit var context: Context
    private var eventsChannel: EventChannel? = null
    private var metricsChannel: EventChannel? = null
    private var controller: AgoraRtcController? = null
    private var emitter: AgoraRtcEventEmitter? = null
    // Incremented on every attach, detach and destroy.
    private var attachmentGeneration = 0

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        // Each handler captures this value and the emitter, and compares them against the current
        // ones when it runs.
        val attachment = attachmentGeneration + 1
        attachmentGeneration = attachment
        // The channels below are wired to this engine's emitter.
        val engine = AgoraEngineHolder.acquire(controllerFactory)
        val engineEmitter = engine.emitter
        emitter = engineEmitter
        controller = engine
        AgoraRtcHostApi.setUp(binding.binaryMessenger, this)
        eventsChannel =
            EventChannel(binding.binaryMessenger, "agora_rtc/events").apply {
                setStreamHandler(
                    object : EventChannel.StreamHandler {
                        override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                            // A listen from a stale attachment, or one that arrives after destroy,
                            // is ignored.
                            if (!isCurrentAttachment(attachment, engineEmitter)) return
                            engineEmitter.setEventsSink(events)
                        }

                        override fun onCancel(arguments: Any?) {
                            if (!isCurrentAttachment(attachment, engineEmitter)) return
                            engineEmitter.setEventsSink(null)
                        }
                    },
                )
            }
        metricsChannel =
            EventChannel(binding.binaryMessenger, "agora_rtc/metrics").apply {
                setStreamHandler(
                    object : EventChannel.StreamHandler {
                        override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                            if (!isCurrentAttachment(attachment, engineEmitter)) return
                            engineEmitter.setMetricsSink(events)
                        }

                        override fun onCancel(arguments: Any?) {
                            if (!isCurrentAttachment(attachment, engineEmitter)) return
                            engineEmitter.setMetricsSink(null)
                        }
                    },
                )
            }
        // remoteViewFactory must return a PlatformViewFactory, otherwise this cast throws
        // ClassCastException.
        binding.platformViewRegistry.registerViewFactory(
            "agora_remote_view",
            remoteViewFactory() as PlatformViewFactory,
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The increment invalidates this attachment's stream handlers before the channels are torn
        // down.
        attachmentGeneration += 1
        // Detach only clears sinks and drops references; releasing the engine happens only in
        // destroy.
        controller?.clearEventSinks()
        emitter = null
        controller = null
        // Passing null unregisters this plugin as the host API handler.
        AgoraRtcHostApi.setUp(binding.binaryMessenger, null)
        eventsChannel?.setStreamHandler(null)
        eventsChannel = null
        metricsChannel?.setStreamHandler(null)
        metricsChannel = null
    }

    override fun initEngine(request: AgoraInitRequest): Boolean {
        // Returns false when no controller is held.
        return controller?.init(context, request.appId, request.logDirPath) ?: false
    }

    override fun destroy() {
        attachmentGeneration += 1
        val engine = controller
        val engineEmitter = emitter
        engineEmitter?.clearSinks()
        // engine.destroy() runs only when release returns true.
        if (engine != null && AgoraEngineHolder.release(engine)) {
            engine.destroy()
        }
        controller = null
        emitter = null
    }

    override fun joinChannel(request: AgoraJoinRequest): Boolean {
        // AgoraJoinRequest carries no video profile: the controller's default encoder configuration.
        val code =
            controller?.joinChannel(
                token = request.token,
                channelId = request.channelId,
                optionalUid = request.uid.toInt(),
            ) ?: -1
        // When there is no controller, the code falls back to -1, so this returns false.
        return code == 0
    }

    // Recorded by the engine through the controller.
    override fun startLocalAudioRecording(path: String): Boolean {
        // A null controller gives null == 0, which is false.
        return controller?.startLocalAudioRecording(path) == 0
    }

    override fun stopLocalAudioRecording(): Boolean {
        return controller?.stopLocalAudioRecording() == 0
    }

    override fun leaveChannel(): Boolean {
        return controller?.leaveChannel() == 0
    }

    override fun switchCamera(): Boolean {
        return controller?.switchCamera() == 0
    }

    override fun setAudioVolumeIndicationEnabled(enabled: Boolean) {
        // Does nothing when no controller is held.
        controller?.setAudioVolumeIndicationEnabled(enabled)
    }

    private fun isCurrentAttachment(
        attachment: Int,
        engineEmitter: AgoraRtcEventEmitter,
    ): Boolean {
        // The attachment number and the emitter instance must both still match.
        return attachment == attachmentGeneration && emitter === engineEmitter
    }
}
