/*
 * Abstract hooks for extension fields: a reads one extension from a reader given the registry,
 * extension set and unknown-field schema, and b writes one extension entry.
 */
package com.google.protobuf;

import java.io.IOException;
import java.util.Map;

public abstract class a0_2 {
    public abstract Object a(Object containingMessage, androidx.datastore.preferences.protobuf.o_2 reader, o0 extension, z_2 registry, f0_2 extensions, Object unknownFields, s2_2 unknownFieldSchema) throws IOException;

    public abstract void b(ad.m_2 writer, Map.Entry entry) throws IOException;
}
