/*
 * Wraps a filled Attributes as an Attribute, which is the shape parseAttributes requires from root
 * parsers.
 */
package com.alvero.youmonitor;

import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.StackAttribute;

final class AttributesHolder implements Attribute {
    final Attributes attributes;
    public StackAttribute stack;

    public AttributesHolder(final Attributes attributes) {
        this.attributes = attributes;
    }

    /**
     * This static create(Attributes) is the factory ReflectiveParser finds, so rootParser returns
     * holders built here around its stack slot.
     */
    public static AttributesHolder create(final Attributes attributes) {
        if (attributes == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            final AttributesHolder holder = new AttributesHolder(attributes);
            if (holder == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return holder;
            }
        }
    }
}
