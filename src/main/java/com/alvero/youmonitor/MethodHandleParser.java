/*
 * Parses an attribute by calling the static parse(JsonReader, AttributeParser) method of its
 * class, through the method handle that AttributeParser.parserFor found.
 */
package com.alvero.youmonitor;

import com.google.gson.stream.JsonReader;
import com.alvero.youmonitor.attributes.Attribute;

import java.lang.invoke.MethodHandle;

class MethodHandleParser extends AbstractParser {
    final MethodHandle handle;

    public MethodHandleParser(
            final Class<? extends Attribute> attrclass,
            final MethodHandle handle
    ) {
        super(attrclass);
        if (attrclass == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (handle == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.handle = handle;
        }
    }

    public Attribute parse(final JsonReader reader, final AttributeParser state) {
        Attribute result;
        try {
            if (reader == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            // invoke adapts the handle's declared return class to Attribute. The null check sits
            // inside the try, so its exception leaves through rethrow unchanged.
            result = (Attribute)this.handle.invoke(reader, state);
        } catch (Throwable e) {
            throw rethrow(e);
        }

        return result;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions such as
        // IOException escape undeclared. The return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
