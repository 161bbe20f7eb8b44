/*
 * Base for parsers that read one JSON value into an Attribute; each one records the class it
 * produces and receives the shared AttributeParser state for nested reads.
 */
package com.alvero.youmonitor;

import com.google.gson.stream.JsonReader;
import com.alvero.youmonitor.attributes.Attribute;

import java.io.IOException;

abstract class AbstractParser {
    public final Class<? extends Attribute> attributeClass;

    protected AbstractParser(final Class<? extends Attribute> klass) {
        attributeClass = klass;
    }

    abstract Attribute parse(JsonReader reader, AttributeParser state) throws IOException;
}
