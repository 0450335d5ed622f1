/*
 * Message codec for the callback API channel that adds no custom types: reading and writing both
 * pass every value unchanged to Flutter's StandardMessageCodec.
 */
package io.agora.rtm.bridge;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class AgoraRtmCallbackApiPigeonCodec extends StandardMessageCodec {
    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
        return super.readValueOfType(type, buffer);
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
        super.writeValue(stream, value);
    }
}
