package headers

import android.os.Looper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

/** Plays Dart for the tests of issues 6 and 15: the app's activity, messages in, messages out. */
class Dart {
    val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup()
    val engine: FlutterEngine = activity.get().flutterEngine!!
    val sent = ArrayList<String>()

    init {
        engine.dartExecutor.setDartSide { channel, _, reply -> sent.add(channel); reply.reply(null) }
    }

    /** Sends a pigeon message and waits (main looper included) for its reply list. */
    fun pigeon(channel: String, codec: MessageCodec<Any?>, args: Any?): List<*> =
        await { done -> engine.dartExecutor.handleMessageFromDart(channel, codec.encodeMessage(args)) { done(codec.decodeMessage(it)) } } as List<*>

    /** Sends a method call; the result, a FlutterException, or NOT_IMPLEMENTED. */
    fun call(channel: String, method: String, args: Any?): Any? = await { done ->
        engine.dartExecutor.handleMessageFromDart(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, args))) {
            done(if (it == null) NOT_IMPLEMENTED else try { StandardMethodCodec.INSTANCE.decodeEnvelope(it) } catch (e: Exception) { e })
        }
    }

    private fun await(send: ((Any?) -> Unit) -> Unit): Any? {
        var result: Any? = null
        var done = false
        send { result = it; done = true }
        val end = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!done) Thread.sleep(10)
        }
        check(done) { "no reply" }
        return result
    }

    companion object {
        val NOT_IMPLEMENTED = Any()
    }
}
