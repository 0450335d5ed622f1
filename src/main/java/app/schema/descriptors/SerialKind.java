/*
 * Defines four shared kind values, ENUM, CONTEXTUAL, POLYMORPHIC and SEALED, each a separate
 * instance created once.
 */
package app.schema.descriptors;

import core.DescriptorKind;

public final class SerialKind extends DescriptorKind {
    public static final SerialKind ENUM = new SerialKind();
    public static final SerialKind CONTEXTUAL = new SerialKind();
    public static final SerialKind POLYMORPHIC = new SerialKind();
    public static final SerialKind SEALED = new SerialKind();
}
