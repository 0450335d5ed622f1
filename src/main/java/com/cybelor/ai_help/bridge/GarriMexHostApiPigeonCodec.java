/*
 * Extends Flutter's standard codec so a GarriMexConversationRequest crosses the channel as tag
 * byte 129 followed by its toList() fields, and is rebuilt with fromList when read back; every
 * other tag and value passes through to the standard codec unchanged.
 */
package com.cybelor.ai_help.bridge;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/** Pigeon message codec for the help centre host API types. */
public class GarriMexHostApiPigeonCodec extends StandardMessageCodec {
  @Override
  public Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      // Tag 129 must stay in step with writeValue below.
      case (byte) 129:
        {
          Object value = readValue(buffer);
          // A payload under tag 129 that is not a list reads as null instead of throwing.
          List<Object> list = value instanceof List ? (List<Object>) value : null;
          return (list == null) ? null : GarriMexConversationRequest.Companion.fromList(list);
        }
      default:
        return super.readValueOfType(type, buffer);
    }
  }

  @Override
  public void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof GarriMexConversationRequest) {
      stream.write(129);
      writeValue(stream, ((GarriMexConversationRequest) value).toList());
    } else {
      super.writeValue(stream, value);
    }
  }
}
