// Stand-in for Flutter's embedding (io.flutter.plugin.common.BasicMessageChannel): called members only.
package io.flutter.plugin.common;

/** A named channel of messages in one codec, both ways, each with a reply. */
public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends message to Dart; callback (may be null) gets the decoded reply, null if Dart has none. */
    public void send(T message, Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message),
                callback == null ? null : reply -> callback.reply(codec.decodeMessage(reply)));
    }

    /** Sets the handler of messages from Dart; null removes it. */
    public void setMessageHandler(MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null
                : (message, reply) -> handler.onMessage(codec.decodeMessage(message),
                        value -> reply.reply(codec.encodeMessage(value))));
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
