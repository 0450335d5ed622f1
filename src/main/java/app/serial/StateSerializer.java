/*
 * Serializes state as a map whose values go through MapValueSerializer. On the way back it wraps
 * the decoded map in a new StateData. Both directions build a fresh MapSerializer per call, so the
 * class keeps no mutable state and the single INSTANCE can be shared.
 */
package app.serial;

import app.schema.descriptors.ElementDescriptor;
import codec.Decoder;
import codec.Encoder;
import helpers.SerialHelper;
import serialbuiltins.MapSerializer;
import serialcore.Serializer;

import java.util.Map;

public final class StateSerializer implements Serializer {
    public static final StateSerializer INSTANCE = new StateSerializer();
    public static final StateDescriptor descriptor = StateDescriptor.INSTANCE;

    @Override // serialcore.Serializer
    public Object deserialize(Decoder decoder) {
        Object decoded;
        // Checks the decoder before any reading starts; each entry value is then decoded by
        // MapValueSerializer.
        SerialHelper.ensureDecoder(decoder);
        MapValueSerializer valSer = MapValueSerializer.INSTANCE;
        MapSerializer mapSerializer = new MapSerializer(valSer);
        decoded = mapSerializer.decodeMap(decoder);
        Map data = (Map) decoded;
        return new StateData(data);
    }

    @Override // serialcore.Serializer
    public ElementDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // serialcore.Serializer
    public void serialize(Encoder encoder, Object value) {
        // A value that is not a StateData fails here with ClassCastException, before the encoder
        // is checked.
        StateData stateData = (StateData) value;
        SerialHelper.ensureEncoder(encoder);
        MapValueSerializer valSer = MapValueSerializer.INSTANCE;
        MapSerializer mapSerializer = new MapSerializer(valSer);
        mapSerializer.serialize(encoder, stateData);
    }
}
