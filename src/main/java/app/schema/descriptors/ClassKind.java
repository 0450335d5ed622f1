/*
 * Defines a single shared ClassKind value that descriptors report as their kind.
 */
package app.schema.descriptors;

import core.DescriptorKind;

public final class ClassKind extends DescriptorKind {
    public static final ClassKind INSTANCE = new ClassKind();
}
