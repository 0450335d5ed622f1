// Stand-in for Flutter's embedding (io.flutter.plugin.common.BinaryMessenger): called members only.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Carries binary messages between native code and Dart, by channel name. */
public interface BinaryMessenger {
    /** Sends message to Dart on channel; callback (may be null) gets Dart's reply, null if none. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets the handler for messages Dart sends on channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Receives the reply to one message; called once. */
    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    /** Handles messages on one channel; must answer each through reply exactly once. */
    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
