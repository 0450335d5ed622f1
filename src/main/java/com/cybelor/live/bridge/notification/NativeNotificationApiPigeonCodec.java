/*
 * Extends the Flutter standard message codec with two custom values, each written as a tag byte
 * followed by a standard value: a NativeChannelType as its raw number widened to long, a
 * NativeNotificationData as its field list. Reading maps the same tags back, so each tag must
 * match between writeValue and readValueOfType.
 */
package com.cybelor.live.bridge.notification;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class NativeNotificationApiPigeonCodec extends StandardMessageCodec {
  @Override
  public Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      case (byte)129: 
        {
          // A null payload decodes to null rather than reaching ofRaw.
          Long enumAsLong = (Long)readValue(buffer);
          return enumAsLong == null ? null : NativeChannelType.Companion.ofRaw((int) enumAsLong.longValue());
        }
      case (byte)130: 
        {
          Object value = readValue(buffer);
          // A non-list payload also yields null.
          List list = value instanceof List ? (List) value : null;
          return list == null ? null : NativeNotificationData.Companion.fromList(list);
        }
      default:
        return super.readValueOfType(type, buffer);
    }
  }
  @Override
  public void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof NativeChannelType) {
      stream.write(129);
      writeValue(stream, (long) ((NativeChannelType) value).getRaw());
    } else if (value instanceof NativeNotificationData) {
      stream.write(130);
      writeValue(stream, ((NativeNotificationData) value).toList());
    } else {
      super.writeValue(stream, value);
    }
  }
}
