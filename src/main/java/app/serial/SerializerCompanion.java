package app.serial;

import serialcore.Serializer;

public final class SerializerCompanion {
    /**
     * Every call returns the same shared PrimitiveSerializer instance, not a new one.
     */
    public final Serializer serializer() {
        return PrimitiveSerializer.INSTANCE;
    }
}
