/*
 * Provides two shared kind values, LIST and MAP, each a distinct instance.
 */
package app.schema.descriptors;

import core.DescriptorKind;

public final class CollectionKind extends DescriptorKind {
    public static final CollectionKind LIST = new CollectionKind();
    public static final CollectionKind MAP = new CollectionKind();
}
