/*
 * Extends StandardMessageCodec without adding any types. Both overrides null-check their buffer or
 * stream, then hand off unchanged to the standard read and write.
 */
package com.pelbenix.player.bridge;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class PelbenixApiPigeonCodec extends StandardMessageCodec {

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
        buffer.getClass();
        return super.readValueOfType(type, buffer);
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
        stream.getClass();
        super.writeValue(stream, value);
    }
}
