// Stand-in for Flutter's embedding (io.flutter.plugin.common.MessageCodec): called members only.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Turns messages into bytes and back. Buffers are ready to read: position 0, limit at the end. */
public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
