/*
 * Serializes the plugin's enum and data types over a Flutter message channel by extending
 * StandardMessageCodec with one type tag per class, from 129 to 140. Enums travel as their raw
 * integer widened to a long. Data classes travel as the list produced by toList and are rebuilt
 * with fromList. Both directions write or read the tag first and then use the base codec for the
 * payload, so the tag-to-class pairs in readValueOfType and writeValue must stay identical. Values
 * outside these classes are passed to the base codec.
 */
package com.evvemex.beauty;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Custom tags start at 129, so they stay apart from the small tags the base codec uses for its
 * built-in types.
 */
public class FaceBeautyHostApiPigeonCodec extends StandardMessageCodec {

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
        Object result;
        // The tag arrives as a signed byte: 129 is read as -127. The (byte) casts on each case
        // make the constants match.
        switch (type) {
            case (byte) 129:
                // The writer always widens the raw value to long, so this cast to Long holds. A
                // null payload gives a null result rather than a lookup.
                Long data = (Long) readValue(buffer);
                // Example: tag 129 followed by the long 2 becomes
                // FaceBeautyCallRecordingSdk.Companion.ofRaw(2). The cast to int would drop high
                // bits, but only int raws are ever written.
                result = data != null ? FaceBeautyCallRecordingSdk.Companion.ofRaw((int) data.longValue()) : null;
                break;
            case (byte) 130:
                Long data1 = (Long) readValue(buffer);
                result = data1 != null ? FaceBeautyCallRecordingOutcome.Companion.ofRaw((int) data1.longValue()) : null;
                break;
            case (byte) 131:
                Long data2 = (Long) readValue(buffer);
                result = data2 != null ? FaceBeautyCameraReopenReason.Companion.ofRaw((int) data2.longValue()) : null;
                break;
            case (byte) 132:
                Long data3 = (Long) readValue(buffer);
                result = data3 != null ? FaceBeautyCameraState.Companion.ofRaw((int) data3.longValue()) : null;
                break;
            case (byte) 133:
                Long data4 = (Long) readValue(buffer);
                result = data4 != null ? FaceBeautyFaceDetectionCapability.Companion.ofRaw((int) data4.longValue()) : null;
                break;
            case (byte) 134:
                Object data5 = readValue(buffer);
                // A payload that is not a List, including null, becomes null instead of raising a
                // cast error.
                List list = data5 instanceof List ? (List) data5 : null;
                result = list != null ? FaceBeautyParams.Companion.fromList(list) : null;
                break;
            case (byte) 135:
                Object data6 = readValue(buffer);
                List list1 = data6 instanceof List ? (List) data6 : null;
                result = list1 != null ? FaceBeautyRenderPipelineOptions.Companion.fromList(list1) : null;
                break;
            case (byte) 136:
                Object data7 = readValue(buffer);
                List list2 = data7 instanceof List ? (List) data7 : null;
                result = list2 != null ? FaceBeautyCallRecordingWindow.Companion.fromList(list2) : null;
                break;
            case (byte) 137:
                Object data8 = readValue(buffer);
                List list3 = data8 instanceof List ? (List) data8 : null;
                result = list3 != null ? FaceBeautyCallRecordingSessionRequest.Companion.fromList(list3) : null;
                break;
            case (byte) 138:
                Object data9 = readValue(buffer);
                List list4 = data9 instanceof List ? (List) data9 : null;
                result = list4 != null ? FaceBeautyCallRecordingWindowResult.Companion.fromList(list4) : null;
                break;
            case (byte) 139:
                Object data10 = readValue(buffer);
                List list5 = data10 instanceof List ? (List) data10 : null;
                result = list5 != null ? FaceBeautyCameraStatus.Companion.fromList(list5) : null;
                break;
            case (byte) 140:
                Object data11 = readValue(buffer);
                List list6 = data11 instanceof List ? (List) data11 : null;
                result = list6 != null ? FaceBeautyEvidenceSample.Companion.fromList(list6) : null;
                break;
            default:
                // Unknown tags are left to the base codec, which decodes its own types.
                result = super.readValueOfType(type, buffer);
                break;
        }
        return result;
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
        // Tag numbers here must mirror readValueOfType. Example: a FaceBeautyCameraState writes
        // byte 132, and the reader maps 132 back to FaceBeautyCameraState.
        if (value instanceof FaceBeautyCallRecordingSdk) {
            // write keeps only the low 8 bits, so 129 becomes the byte that the reader sees as
            // (byte) 129.
            stream.write(129);
            // The recursive call encodes the raw value as a standard long, which is what the
            // reader casts back to Long.
            writeValue(stream, (long)((FaceBeautyCallRecordingSdk) value).getRaw());
        } else {
            if (value instanceof FaceBeautyCallRecordingOutcome) {
                stream.write(130);
                writeValue(stream, (long)((FaceBeautyCallRecordingOutcome) value).getRaw());
            } else {
                if (value instanceof FaceBeautyCameraReopenReason) {
                    stream.write(131);
                    writeValue(stream, (long)((FaceBeautyCameraReopenReason) value).getRaw());
                } else {
                    if (value instanceof FaceBeautyCameraState) {
                        stream.write(132);
                        writeValue(stream, (long)((FaceBeautyCameraState) value).getRaw());
                    } else {
                        if (value instanceof FaceBeautyFaceDetectionCapability) {
                            stream.write(133);
                            writeValue(stream, (long)((FaceBeautyFaceDetectionCapability) value).getRaw());
                        } else {

                            if (value instanceof FaceBeautyParams) {
                                stream.write(134);
                                // The nested list goes back through writeValue, so any custom
                                // types it contains are tagged in turn.
                                writeValue(stream, ((FaceBeautyParams) value).toList());
                            } else {
                                if (value instanceof FaceBeautyRenderPipelineOptions) {
                                    stream.write(135);
                                    writeValue(stream, ((FaceBeautyRenderPipelineOptions) value).toList());
                                } else {
                                    if (value instanceof FaceBeautyCallRecordingWindow) {
                                        stream.write(136);
                                        writeValue(stream, ((FaceBeautyCallRecordingWindow) value).toList());
                                    } else {
                                        if (value instanceof FaceBeautyCallRecordingSessionRequest) {
                                            stream.write(137);
                                            writeValue(stream, ((FaceBeautyCallRecordingSessionRequest) value).toList());
                                        } else {
                                            if (value instanceof FaceBeautyCallRecordingWindowResult) {
                                                stream.write(138);
                                                writeValue(stream, ((FaceBeautyCallRecordingWindowResult) value).toList());
                                            } else {
                                                if (value instanceof FaceBeautyCameraStatus) {
                                                    stream.write(139);
                                                    writeValue(stream, ((FaceBeautyCameraStatus) value).toList());
                                                } else {
                                                    if (value instanceof FaceBeautyEvidenceSample) {
                                                        stream.write(140);
                                                        writeValue(stream, ((FaceBeautyEvidenceSample) value).toList());
                                                    } else {
                                                        // Strings, numbers, lists, maps and other built-in
                                                        // values are left to the base codec, which encodes
                                                        // them or rejects unsupported types.
                                                        super.writeValue(stream, value);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }
}
