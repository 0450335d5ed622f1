// Stand-in for Flutter's embedding (io.flutter.plugin.common.MethodChannel): called members only.
package io.flutter.plugin.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/** A named channel of method calls from Dart, in StandardMethodCodec. */
public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler of calls from Dart; null removes it. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
            IncomingResult result = new IncomingResult(reply);
            try {
                handler.onMethodCall(codec.decodeMethodCall(message), result);
            } catch (RuntimeException e) {
                // An exception before any answer goes back as an error envelope with the stack trace.
                if (result.replied) {
                    throw e;
                }
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                result.error("error", e.getMessage(), trace.toString());
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call; exactly one of the three, once. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private static final class IncomingResult implements Result {
        private final BinaryMessenger.BinaryReply reply;
        private volatile boolean replied;

        IncomingResult(BinaryMessenger.BinaryReply reply) {
            this.reply = reply;
        }

        @Override
        public void success(Object result) {
            replied = true;
            reply.reply(StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            replied = true;
            reply.reply(StandardMethodCodec.INSTANCE.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
        }

        @Override
        public void notImplemented() {
            replied = true;
            reply.reply(null);
        }
    }
}
