/*
 * Defines nine shared kind values, one for each of the eight Java primitive types plus STRING.
 * Each constant is a separate instance created once, so two kinds can be told apart by reference.
 */
package app.schema.descriptors;

import core.DescriptorKind;

public final class PrimitiveKind extends DescriptorKind {
    public static final PrimitiveKind BOOLEAN = new PrimitiveKind();
    public static final PrimitiveKind BYTE = new PrimitiveKind();
    public static final PrimitiveKind CHAR = new PrimitiveKind();
    public static final PrimitiveKind SHORT = new PrimitiveKind();
    public static final PrimitiveKind INT = new PrimitiveKind();
    public static final PrimitiveKind LONG = new PrimitiveKind();
    public static final PrimitiveKind FLOAT = new PrimitiveKind();
    public static final PrimitiveKind DOUBLE = new PrimitiveKind();
    public static final PrimitiveKind STRING = new PrimitiveKind();
}
