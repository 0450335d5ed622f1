package com.cybelor.live

import com.cybelor.live.bridge.NativeHostApiPigeonCodec
import com.cybelor.live.bridge.notification.NativeNotificationApiPigeonCodec
import org.robolectric.RuntimeEnvironment
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Plays Dart for MainActivity's engine: calls channels with their codecs, records what native sends. */
class Dart(intent: android.content.Intent? = null) {
    val engine = FlutterEngine(RuntimeEnvironment.getApplication())
    /** Native -> Dart messages, decoded: channel to arguments. */
    val received = mutableListOf<Pair<String, Any?>>()

    init {
        engine.dartExecutor.setDartSide { channel, message, reply ->
            val codec = codecOf(channel)
            received += channel to codec.decodeMessage(message)
            reply.reply(codec.encodeMessage(emptyList<Any?>()))
        }
        FlutterActivity.provideEngineForNextLaunch(engine)
    }

    /** Launched after the Dart side is in place, so messages sent at launch are seen too. */
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /** A pigeon call; returns the reply list (null when nothing answered yet). */
    fun pigeon(channel: String, args: Any?): List<Any?>? {
        var result: List<Any?>? = null
        val codec = codecOf(channel)
        engine.dartExecutor.handleMessageFromDart(channel, codec.encodeMessage(args)) {
            @Suppress("UNCHECKED_CAST")
            result = codec.decodeMessage(it) as List<Any?>
        }
        idle()
        return result
    }

    /** A pigeon call that may answer later: the reply goes to the returned list. */
    fun pigeonAsync(channel: String, args: Any?): MutableList<List<Any?>> {
        val replies = mutableListOf<List<Any?>>()
        val codec = codecOf(channel)
        engine.dartExecutor.handleMessageFromDart(channel, codec.encodeMessage(args)) {
            @Suppress("UNCHECKED_CAST")
            replies += codec.decodeMessage(it) as List<Any?>
        }
        return replies
    }

    /** A method call: its result, a FlutterException for an error, "notImplemented" when not handled. */
    fun method(channel: String, method: String, args: Any? = null): Any? {
        var result: Any? = "no reply"
        engine.dartExecutor.handleMessageFromDart(
            channel,
            StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, args)),
        ) {
            result = if (it == null) {
                "notImplemented"
            } else {
                try {
                    StandardMethodCodec.INSTANCE.decodeEnvelope(it)
                } catch (e: FlutterException) {
                    e
                }
            }
        }
        return result
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    companion object {
        const val LIVE = "dev.flutter.pigeon.com.cream.live."
        const val CREAM = "dev.flutter.pigeon.cream."

        @Suppress("UNCHECKED_CAST")
        fun codecOf(channel: String): MessageCodec<Any?> =
            (if (channel.startsWith(CREAM)) NativeNotificationApiPigeonCodec() else NativeHostApiPigeonCodec()) as MessageCodec<Any?>
    }
}
