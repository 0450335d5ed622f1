// Stand-in for Flutter's embedding (io.flutter.plugin.common.EventChannel): called members only.
package io.flutter.plugin.common;

import android.util.Log;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A named stream of events to Dart, in StandardMethodCodec. Dart calls "listen" (with arguments)
 * to start it and "cancel" to stop it; each is answered with a success envelope, or an error
 * envelope. Events go to Dart on the same channel as success envelopes, errors as error envelopes.
 * A sink stops sending once its stream is cancelled or listened to again.
 */
public final class EventChannel {
    private static final String TAG = "EventChannel";

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler of listen and cancel requests; null removes it. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingRequests(handler));
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }

    private final class IncomingRequests implements BinaryMessenger.BinaryMessageHandler {
        private final StreamHandler handler;
        private final AtomicReference<Sink> activeSink = new AtomicReference<>();

        IncomingRequests(StreamHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
            MethodCall call = codec.decodeMethodCall(message);
            if (call.method.equals("listen")) {
                Sink sink = new Sink();
                // A second listen ends the stream that was running.
                if (activeSink.getAndSet(sink) != null) {
                    try {
                        handler.onCancel(null);
                    } catch (RuntimeException e) {
                        Log.e(TAG, name + ": failed to close existing event stream", e);
                    }
                }
                try {
                    handler.onListen(call.arguments, sink);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    activeSink.compareAndSet(sink, null);
                    Log.e(TAG, name + ": failed to open event stream", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else if (call.method.equals("cancel")) {
                if (activeSink.getAndSet(null) == null) {
                    reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                    return;
                }
                try {
                    handler.onCancel(call.arguments);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    Log.e(TAG, name + ": failed to close event stream", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else {
                reply.reply(null);
            }
        }

        private final class Sink implements EventSink {
            @Override
            public void success(Object event) {
                if (activeSink.get() == this) {
                    messenger.send(name, StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(event), null);
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                if (activeSink.get() == this) {
                    messenger.send(name,
                            StandardMethodCodec.INSTANCE.encodeErrorEnvelope(errorCode, errorMessage, errorDetails),
                            null);
                }
            }
        }
    }
}
