/*
 * Collects the elements of a class descriptor in parallel lists that share one index. Each
 * addElement call appends a name, a descriptor, an empty annotation list and a false optional
 * flag, so position i in every list describes the same element. The name set is checked first and
 * rejects a repeated name.
 */
package app.schema.descriptors;

import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.HashSet;

public final class ClassDescriptorBuilder {
	public final String serialName;
	public final ArrayList elementNames;
	public final HashSet elementNameSet;
	public final ArrayList elementDescriptors;
	public final ArrayList elementAnnotations;
	public final ArrayList elementOptional;

    public ClassDescriptorBuilder(String serialName) {
        this.serialName = serialName;
        this.elementNames = new ArrayList();
        this.elementNameSet = new HashSet();
        this.elementDescriptors = new ArrayList();
        this.elementAnnotations = new ArrayList();
        this.elementOptional = new ArrayList();
    }

    public final void addElement(String elementName, ElementDescriptor descriptor) {
        if (descriptor == null) {
            throw new NullPointerException("descriptor is marked non-null but is null");
        }
        // Set.add returns false for a repeated name, so a duplicate throws before any list grows
        // and all five collections stay in step.
        if (!this.elementNameSet.add(elementName)) {
            StringBuilder sb = new StringBuilder("Element with name '").append(elementName).append("' is already registered in ");
            sb.append(this.serialName);
            throw new IllegalArgumentException(sb.toString().toString());
        }
        this.elementNames.add(elementName);
        this.elementDescriptors.add(descriptor);
        this.elementAnnotations.add(EmptyList.INSTANCE);
        this.elementOptional.add(Boolean.FALSE);
    }
}
