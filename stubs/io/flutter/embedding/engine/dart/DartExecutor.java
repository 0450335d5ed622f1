// Stand-in for Flutter's embedding (io.flutter.embedding.engine.dart.DartExecutor): called members only.
package io.flutter.embedding.engine.dart;

import android.util.Log;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The engine's messenger, in process; there is no Dart VM: the host plays Dart.
 * - Native code registers handlers by channel (setMessageHandler).
 * - Host to native: handleMessageFromDart(channel, message, reply) runs the channel's handler; reply
 *   gets its answer, or null when the channel has no handler or the handler throws first (logged).
 * - Native to host: send(channel, message, callback) goes to the DartSide set with setDartSide; the
 *   bytes it replies go back to callback. Without a DartSide the reply is null, as when Dart has no
 *   handler.
 * Everything runs synchronously on the calling thread (EventSinks and async pigeon replies may call
 * from other threads). Buffers are ready to read; each reply may be given once.
 */
public final class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    /** The host's Dart side: gets what native code sends to Dart, and answers through reply. */
    public interface DartSide {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        OnceReply reply = new OnceReply(callback);
        DartSide side = dartSide;
        if (side == null) {
            reply.reply(null);
        } else {
            side.onMessage(channel, message, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Host hook: who plays Dart for messages native code sends; null for nobody. */
    public void setDartSide(DartSide side) {
        dartSide = side;
    }

    /** Host hook: delivers message on channel to the native handler, as Dart would. */
    public void handleMessageFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        OnceReply once = new OnceReply(reply);
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            once.reply(null);
            return;
        }
        try {
            handler.onMessage(message, once);
        } catch (RuntimeException e) {
            Log.e(TAG, "Uncaught exception in the handler of " + channel, e);
            if (!once.submitted.get()) {
                once.reply(null);
            }
        }
    }

    /** Passes one reply on; a second one is an error. */
    private static final class OnceReply implements BinaryReply {
        private final BinaryReply callback;
        private final AtomicBoolean submitted = new AtomicBoolean();

        OnceReply(BinaryReply callback) {
            this.callback = callback;
        }

        @Override
        public void reply(ByteBuffer reply) {
            if (submitted.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            if (callback != null) {
                callback.reply(reply);
            }
        }
    }
}
