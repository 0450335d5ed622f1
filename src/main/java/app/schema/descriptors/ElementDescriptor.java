/*
 * Declares how a descriptor exposes its elements by index and by name, along with its own serial
 * name, kind, annotations, nullability and inline flag.
 */
package app.schema.descriptors;

import core.DescriptorKind;

import java.util.List;

public interface ElementDescriptor {
    int getElementIndex(String name);

    String getElementName(int index);

    List getElementAnnotations(int index);

    List getAnnotations();

    ElementDescriptor getElementDescriptor(int index);

    String getSerialName();

    DescriptorKind getKind();

    boolean isInline();

    boolean isNullable();

    int getElementsCount();

    boolean isElementOptional(int index);
}
