/*
 * Extends Flutter's standard codec with three custom type tags for the host API's value types.
 * writeValue and readValueOfType must agree on the tag for each type, and the payload after each
 * tag is read back by the nested readValue call.
 */
package com.cybelor.live.bridge;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/** Pigeon message codec for the native host API types. */
public class NativeHostApiPigeonCodec extends StandardMessageCodec {
  @Override
  public Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      case (byte) 129:
        {
          Long number = (Long) readValue(buffer);
          // An enum travels as its raw integer widened to a long, so a SystemCallState with raw 2
          // is written as tag 129 followed by the long 2, then narrowed back here.
          return (number == null) ? null : SystemCallState.Companion.ofRaw((int) number.longValue());
        }
      case (byte) 130:
        {
          Object value = readValue(buffer);
          // A payload that is not a list decodes to null instead of throwing.
          List<Object> list = value instanceof List ? (List<Object>) value : null;
          return (list == null) ? null : EnvironmentCheckResult.Companion.fromList(list);
        }
      case (byte) 131:
        {
          Object value = readValue(buffer);
          List<Object> list = value instanceof List ? (List<Object>) value : null;
          return (list == null) ? null : SystemCallStatus.Companion.fromList(list);
        }
      default:
        // Tags other than 129 to 131 are decoded by the standard codec.
        return super.readValueOfType(type, buffer);
    }
  }

  @Override
  public void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof SystemCallState) {
      stream.write(129);
      writeValue(stream, (long) ((SystemCallState) value).getRaw());
    } else if (value instanceof EnvironmentCheckResult) {
      stream.write(130);
      writeValue(stream, ((EnvironmentCheckResult) value).toList());
    } else if (value instanceof SystemCallStatus) {
      stream.write(131);
      writeValue(stream, ((SystemCallStatus) value).toList());
    } else {
      super.writeValue(stream, value);
    }
  }
}
