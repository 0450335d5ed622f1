/*
 * Returns the kotlinx.serialization JsonPrimitiveSerializer singleton as the serializer the
 * companion hands out.
 */
package app.serial;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.JsonPrimitiveSerializer;

public final class SerializerCompanion {
    public final KSerializer serializer() {
        return JsonPrimitiveSerializer.INSTANCE;
    }
}
