/*
 * Extends Flutter's standard message codec with one custom type, HeaderInfo, tagged by type byte
 * 129 and sent as that byte followed by the object's list form.
 */
package com.zallavan.header.bridge;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class EveHeaderHostApiPigeonCodec extends StandardMessageCodec {
    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
        // Byte 129 is read back as -127 because Java bytes are signed; a payload that is not a
        // list decodes to null.
        if (type == -127) {
            Object it = readValue(buffer);
            List it2 = it instanceof List ? (List) it : null;
            return it2 != null ? HeaderInfo.Companion.fromList(it2) : null;
        }
        return super.readValueOfType(type, buffer);
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof HeaderInfo) {
            stream.write(129);
            writeValue(stream, ((HeaderInfo) value).toList());
        } else {
            super.writeValue(stream, value);
        }
    }
}
