/*
 * Extends Flutter's StandardMessageCodec with two custom types, ToggleMessage and
 * IsEnabledMessage. Writing emits a type byte and then the message's single field wrapped in a
 * list. Reading reverses this by decoding the list and taking element 0. All other types go to the
 * standard codec both ways.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class WakelockMessageCodec extends StandardMessageCodec {

    @Override
    public final Object readValueOfType(byte b, ByteBuffer byteBuffer) {
        Object valueObj;
        List list;
        Boolean enable;
        List list2;
        Boolean enable2;
        // Makes a null buffer fail with NullPointerException before any tag is examined.
        byteBuffer.getClass();
        // The tag written as the int 129 arrives as the signed byte -127, because stream.write
        // keeps only the low 8 bits (0x81); 130 likewise reads back as -126.
        if (b == (byte) -127) {
            Object readValue = readValue(byteBuffer);
            list = readValue instanceof List ? (List) readValue : null;
            if (list != null) {
                // Element 0 must be a Boolean or null. An empty list throws
                // IndexOutOfBoundsException, and any other type throws ClassCastException.
                enable = (Boolean) list.get(0);
                ToggleMessage toggle = new ToggleMessage(enable);
                valueObj = toggle;
                return valueObj;
            }
        } else if (b == (byte) -126) {
            Object readValue2 = readValue(byteBuffer);
            list2 = readValue2 instanceof List ? (List) readValue2 : null;
            if (list2 != null) {
                enable2 = (Boolean) list2.get(0);
                IsEnabledMessage statusMsg = new IsEnabledMessage(enable2);
                valueObj = statusMsg;
                return valueObj;
            }
        } else {
            Object superVal = super.readValueOfType(b, byteBuffer);
            valueObj = superVal;
            return valueObj;
        }
        // A custom tag whose payload is not a List decodes to null instead of failing.
        valueObj = null;
        return valueObj;
    }

    @Override
    public final void writeValue(ByteArrayOutputStream stream, Object value) {
        List toWrite;
        List list2;
        stream.getClass();
        if (value instanceof ToggleMessage) {
            // Must stay in step with the -127 tag in readValueOfType, or toggle messages will not
            // round-trip.
            int byteValue = 129;
            stream.write(byteValue);
            ToggleMessage msg = (ToggleMessage) value;
            toWrite = CollectionsKt.listOf(msg.enable);
            // The recursive call gets a plain list, which is not a custom type, so it falls to
            // super.writeValue and is written as a standard list.
            writeValue(stream, toWrite);
        } else if (value instanceof IsEnabledMessage) {
            int byteValue2 = 130;
            stream.write(byteValue2);
            IsEnabledMessage statusMsg = (IsEnabledMessage) value;
            list2 = CollectionsKt.listOf(statusMsg.enabled);
            writeValue(stream, list2);
        } else {
            super.writeValue(stream, value);
        }
    }
}
