/*
 * Reads a JSON array of strings into a StringArrayAttribute, interning each string when
 * AttributeParser.internValues is set.
 */
package com.alvero.youmonitor;

import com.google.gson.stream.JsonReader;
import com.alvero.util.ArrayUtil;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.StringArrayAttribute;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class StringListParser extends AbstractParser {
    StringListParser() {
        super(StringArrayAttribute.class);
    }

    Attribute parse(final JsonReader reader, final AttributeParser state) throws IOException {
        List<String> strings = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()) {
            // nextString also accepts numbers and returns their text; a null, boolean, object or
            // nested array throws IllegalStateException.
            String value = reader.nextString();
            if (AttributeParser.internValues) {
                value = value.intern();
            }
            strings.add(value);
        }
        reader.endArray();
        return new StringArrayAttribute(ArrayUtil.toStringArray(strings));
    }
}
