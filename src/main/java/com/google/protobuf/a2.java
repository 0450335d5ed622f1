/*
 * Reads, writes, sizes, merges, hashes and compares messages in message-set form, where each item
 * is a group holding a type id and message bytes. An item whose type id resolves through the
 * registry is stored as an extension, and bytes not stored that way are kept in the unknown fields
 * under tag typeId<<3|2. Parsing runs through i over a byte array or through e with k over a
 * reader. Writing in j puts extensions first and unknown items after. Flag c decides whether
 * merge, size, hash and equality include extensions.
 */
package com.google.protobuf;

import com.google.android.gms.internal.firebase_auth_api.j4_2;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public final class a2 implements j2_2 {
    public final s2_2 b;
    public final boolean c;
    public final a0_2 d;
    public final v1_2 a;

    public a2(s2_2 unknownFieldSchema, a0_2 extensionSchema, v1_2 defaultInstance) {
        this.b = unknownFieldSchema;
        ((c0_2) extensionSchema).getClass();
        // Records once whether the default instance is an m0_2.a_2, which gates extension handling
        // in later calls.
        this.c = defaultInstance instanceof m0_2.a_2;
        this.d = extensionSchema;
        this.a = defaultInstance;
    }

    @Override // com.google.protobuf.j2_2
    public final void a(Object message, Object other) {
        k2_2.m(this.b, message, other);
        if (this.c) {
            k2_2.l(this.d, message, other);
        }
    }

    @Override // com.google.protobuf.j2_2
    public final void b(Object message) {
        this.b.getClass();
        r2_2 unknownFields = ((m0_2) message).unknownFields;
        // Unlike merge, size, hash and equality, this does not check c, so message must be an
        // m0_2.a_2 or the cast throws.
        if (unknownFields.e) {
            unknownFields.e = false;
        }
        ((c0_2) this.d).getClass();
        ((m0_2.a_2) message).extensions.j();
    }

    @Override // com.google.protobuf.j2_2
    public final boolean c(Object message) {
        ((c0_2) this.d).getClass();
        return ((m0_2.a_2) message).extensions.g();
    }

    @Override // com.google.protobuf.j2_2
    public final Object d() {
        v1_2 defaultInstance = this.a;
        // A default that is an m0_2 gives its own fresh mutable instance; any other default goes
        // through a builder and buildPartial.
        if (defaultInstance instanceof m0_2) {
            return ((m0_2) defaultInstance).newMutableInstance();
        }
        return defaultInstance.newBuilderForType().buildPartial();
    }

    @Override // com.google.protobuf.j2_2
    public final void e(Object message, androidx.datastore.preferences.protobuf.o_2 reader, z_2 registry) throws IOException {
        s2_2 unknownFieldSchema = this.b;
        unknownFieldSchema.getClass();
        // Unknown fields are taken once, filled during the loop and stored back in finally, so
        // fields read before a failure are kept even when parsing throws.
        r2_2 unknownFields = s2_2.a(message);
        a0_2 extensionSchema = this.d;
        ((c0_2) extensionSchema).getClass();
        f0_2 extensions = ((m0_2.a_2) message).e();
        try {
            // Integer.MAX_VALUE from reader.a() means end of input; a false from k also stops
            // early, and finally still runs.
            while (reader.a() != Integer.MAX_VALUE) {
                if (!k(reader, registry, extensionSchema, extensions, unknownFieldSchema, unknownFields)) {
                    return;
                }
            }
        } finally {
            ((m0_2) message).unknownFields = unknownFields;
        }
    }

    @Override // com.google.protobuf.j2_2
    public final int f(b_2 message) {
        this.b.getClass();
        r2_2 unknownFields = ((m0_2) message).unknownFields;
        // A value of -1 means not yet computed; the cache holds only the unknown-field part, and
        // the extension size is summed anew on every call.
        int size = unknownFields.d;
        if (size == -1) {
            // Each unknown field is sized as a complete MessageSet item
            size = 0;
            for (int item = 0; item < unknownFields.a; item++) {
                int fieldNumber = unknownFields.b[item] >>> 3;
                m_2 bytes = (m_2) unknownFields.c[item];
                // With one-byte tags and varints, an item with field number 5 and 10 bytes costs 2
                // group tags + 1 type-id tag + 1 for 5 + 1 message tag + 1 for the length + 10 =
                // 16.
                int groupTagsSize = u_2.e(1) * 2;
                int typeIdTagSize = u_2.e(2);
                int typeIdSize = u_2.f(fieldNumber) + typeIdTagSize + groupTagsSize;
                int messageTagSize = u_2.e(3);
                int length = bytes.size();
                size += u_2.f(length) + length + messageTagSize + typeIdSize;
            }
            unknownFields.d = size;
        }
        if (this.c) {
            ((c0_2) this.d).getClass();
            l2_2 fields = ((m0_2.a_2) message).extensions.a;
            int extensionsSize = 0;
            // The extension map has an indexed part walked by c(index) and a second part from d();
            // both parts are summed.
            for (int index = 0; index < fields.b.size(); index++) {
                extensionsSize += f0_2.f(fields.c(index));
            }
            for (Map.Entry entry : (Iterable<Map.Entry>) fields.d()) {
                extensionsSize += f0_2.f(entry);
            }
            size += extensionsSize;
        }
        return size;
    }

    @Override // com.google.protobuf.j2_2
    public final int g(m0_2 message) {
        this.b.getClass();
        // With c set, the result is the extensions hash plus 53 times the unknown-field hash; for
        // example, 10 and 3 give 10 + 159 = 169.
        int hashCode = message.unknownFields.hashCode();
        if (this.c) {
            ((c0_2) this.d).getClass();
            return ((m0_2.a_2) message).extensions.a.hashCode() + hashCode * 53;
        }
        return hashCode;
    }

    @Override // com.google.protobuf.j2_2
    public final boolean h(m0_2 message, m0_2 other) {
        this.b.getClass();
        if (!message.unknownFields.equals(other.unknownFields)) {
            return false;
        }
        if (this.c) {
            c0_2 extensionSchema = (c0_2) this.d;
            extensionSchema.getClass();
            f0_2 extensions = ((m0_2.a_2) message).extensions;
            extensionSchema.getClass();
            return extensions.equals(((m0_2.a_2) other).extensions);
        }
        return true;
    }

    @Override // com.google.protobuf.j2_2
    public final void i(Object message, byte[] data, int position, int limit, j4_2 registers) throws d1_2 {
        m0_2 target = (m0_2) message;
        r2_2 unknownFields = target.unknownFields;
        // A message still holding r2_2.f gets its own new r2_2 before any field is added, so
        // r2_2.f itself is never changed here.
        if (unknownFields == r2_2.f) {
            unknownFields = new r2_2();
            target.unknownFields = unknownFields;
        }
        f0_2 extensions = ((m0_2.a_2) message).e();
        o0 extension = null;
        while (position < limit) {
            // Each g_2 helper returns the next position and leaves its result in registers: a for
            // varints, c for bytes or parsed messages, and e holds the registry.
            position = g_2.r(data, position, registers);
            int tag = registers.a;
            z_2 registry = (z_2) registers.e;
            v1_2 defaultInstance = this.a;
            a0_2 extensionSchema = this.d;
            // Tag 11 starts a MessageSet item group, tag 12 ends it
            if (tag == 11) {
                int typeId = 0;
                m_2 rawBytes = null;
                while (position < limit) {
                    position = g_2.r(data, position, registers);
                    int itemTag = registers.a;
                    int fieldNumber = itemTag >>> 3;
                    int wireType = itemTag & 7;
                    // Field 2 with wire type 0 is the type id and is looked up at once. Field 3 is
                    // parsed as the extension's message if the id came first; otherwise it is kept
                    // as raw bytes if length-delimited.
                    if (fieldNumber != 2) {
                        if (fieldNumber == 3) {
                            if (extension != null) {
                                position = g_2.e(g2_2.c.a(extension.b.getClass()), data, position, limit, registers);
                                extensions.l(extension.c, registers.c);
                                continue;
                            }
                            if (wireType == 2) {
                                position = g_2.a(data, position, registers);
                                rawBytes = (m_2) registers.c;
                                continue;
                            }
                        }
                    } else if (wireType == 0) {
                        position = g_2.r(data, position, registers);
                        typeId = registers.a;
                        ((c0_2) extensionSchema).getClass();
                        extension = registry.a(typeId, defaultInstance);
                        continue;
                    }
                    // Tag 12 ends the item; any other tag, including field 2 or 3 with an
                    // unexpected wire type, is skipped by g_2.w.
                    if (itemTag == 12) {
                        break;
                    }
                    position = g_2.w(itemTag, data, position, limit, registers);
                }
                // Raw bytes stay unknown even if a later type id resolved an extension; type id 7
                // is stored under tag 7<<3|2 = 58.
                if (rawBytes != null) {
                    unknownFields.f(typeId << 3 | 2, rawBytes);
                }
            } else if ((tag & 7) == 2) {
                ((c0_2) extensionSchema).getClass();
                // Outside items, a length-delimited field whose number is a registered extension
                // is parsed as that message, and unregistered ones go to unknown fields through
                // g_2.p.
                extension = registry.a(tag >>> 3, defaultInstance);
                if (extension != null) {
                    position = g_2.e(g2_2.c.a(extension.b.getClass()), data, position, limit, registers);
                    extensions.l(extension.c, registers.c);
                } else {
                    position = g_2.p(tag, data, position, limit, unknownFields, registers);
                }
            } else {
                // Fields of any other wire type are skipped and not stored.
                position = g_2.w(tag, data, position, limit, registers);
            }
        }
        // If the last field ends past limit, position differs from limit and the parse fails with
        // d1_2.f().
        if (position != limit) {
            throw d1_2.f();
        }
    }

    @Override // com.google.protobuf.j2_2
    public final void j(Object message, ad.m_2 writer) throws IOException {
        ((c0_2) this.d).getClass();
        Iterator iterator = ((m0_2.a_2) message).extensions.i();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            n0_2 descriptor = (n0_2) entry.getKey();
            // Only message extensions with flags d and e both false can be written as items; the
            // first other entry goes to a5.b_2.u, and the method returns without writing unknown
            // fields.
            if (descriptor.c.getJavaType() != g3_2.MESSAGE || descriptor.d || descriptor.e) {
                a5.b_2.u("Found invalid MessageSet item.");
                return;
            }
            writer.T(descriptor.b, entry.getValue());
        }
        this.b.getClass();
        r2_2 unknownFields = ((m0_2) message).unknownFields;
        unknownFields.getClass();
        writer.getClass();
        // The loop direction comes from comparing the two h3_2 constants: descending writes stored
        // unknown items last to first, ascending writes them first to last.
        if (h3_2.ASCENDING == h3_2.DESCENDING) {
            for (int index = unknownFields.a - 1; index >= 0; index--) {
                writer.T(unknownFields.b[index] >>> 3, unknownFields.c[index]);
            }
        } else {
            for (int index = 0; index < unknownFields.a; index++) {
                writer.T(unknownFields.b[index] >>> 3, unknownFields.c[index]);
            }
        }
    }

    /**
     * Reads one field at the reader's current tag; it returns what reader.S() or s2_2.b report for
     * plain fields and true after a whole item, and a false makes e stop.
     */
    public final boolean k(androidx.datastore.preferences.protobuf.o_2 reader, z_2 registry, a0_2 extensionSchema, f0_2 extensions, s2_2 unknownFieldSchema, r2_2 unknownFields) throws IOException {
        int tag = reader.b;
        v1_2 defaultInstance = this.a;
        // Anything but a MessageSet item start tag (11) is read as a plain field
        if (tag != 11) {
            if ((tag & 7) == 2) {
                c0_2 liteSchema = (c0_2) extensionSchema;
                liteSchema.getClass();
                o0 extension = registry.a(tag >>> 3, defaultInstance);
                if (extension != null) {
                    liteSchema.getClass();
                    Object value = reader.B(extension.b.getClass(), registry);
                    extensions.l(extension.c, value);
                    return true;
                }
                unknownFieldSchema.getClass();
                return s2_2.b(0, reader, unknownFields);
            }
            // Fields that are not length-delimited go to reader.S() and are not stored by this
            // method.
            return reader.S();
        }
        o0 extension = null;
        m_2 rawBytes = null;
        int typeId = 0;
        while (reader.a() != Integer.MAX_VALUE) {
            int itemTag = reader.b;
            // Tag 16 carries the type id, tag 26 the message bytes
            if (itemTag == 16) {
                reader.R(0);
                typeId = ((q_2) reader.e).A();
                ((c0_2) extensionSchema).getClass();
                extension = registry.a(typeId, defaultInstance);
                continue;
            }
            if (itemTag == 26) {
                // If the type id came first, the message is parsed directly; otherwise its bytes
                // wait in rawBytes until the item ends.
                if (extension != null) {
                    ((c0_2) extensionSchema).getClass();
                    Object value = reader.B(extension.b.getClass(), registry);
                    extensions.l(extension.c, value);
                    continue;
                }
                rawBytes = reader.i();
                continue;
            }
            // Any other tag goes to reader.S(); when that returns false the loop stops, and the
            // tag must then be 12.
            if (!reader.S()) {
                break;
            }
        }
        // Whatever stopped the loop, the current tag must be 12, the end of field 1's group, or
        // the item is rejected.
        if (reader.b != 12) {
            throw new d1_2("Protocol message end-group tag did not match expected tag.");
        }
        if (rawBytes != null) {
            // Unlike the byte-array path, bytes that arrived before the type id are still parsed
            // into the extension here once the id has resolved it.
            if (extension != null) {
                ((c0_2) extensionSchema).getClass();
                u1_2 builder = extension.b.newBuilderForType();
                q_2 input = rawBytes.q();
                builder.mergeFrom(input, registry);
                extensions.l(extension.c, builder.buildPartial());
                input.a(0);
                return true;
            }
            unknownFieldSchema.getClass();
            // Bytes with no resolved extension stay unknown under typeId<<3|2; type id 3 gives tag
            // 26. An item with neither bytes nor an extension leaves nothing behind.
            unknownFields.f(typeId << 3 | 2, rawBytes);
        }
        return true;
    }
}
