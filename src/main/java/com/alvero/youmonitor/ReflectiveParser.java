/*
 * Generic parser for Attribute classes that lack their own parse method. It reads one JSON object,
 * turns booleans, strings and numbers into attribute values, and sends nested objects and arrays
 * to the parser found for that property name. Property parsers come from Rule annotations on the
 * class, or failing that from a declared field of Attribute type with the same name, and are
 * cached per name, misses included. The Attributes it fills comes from the shared AttributesStack
 * and goes to the class's static create(Attributes), or else is wrapped in an AttributesHolder.
 */
package com.alvero.youmonitor;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.alvero.util.Log;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.BooleanAttribute;
import com.alvero.youmonitor.attributes.LongAttribute;
import com.alvero.youmonitor.attributes.StringAttribute;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;

class ReflectiveParser extends AbstractParser {
    /**
     * Null is cached for names that have no parser, so the lookup and its warning happen once per
     * name.
     */
    final HashMap<String, AbstractParser> parsersByName = new HashMap<>();
    private final MethodHandle factory;

    public ReflectiveParser(final Class<? extends Attribute> cls) {
        super(cls);
        MethodHandle factory = null;
        try {
            factory = MethodHandles.lookup()
                    .findStatic(cls, "create", MethodType.methodType(cls, Attributes.class));
        } catch (Throwable e) {
            // A missing create is silent for Event classes, which are then returned as
            // AttributesHolder.
            if (!Event.class.isAssignableFrom(cls)) {
                Log.warn("can not create objects of type " + cls.getName());
            }
        }
        this.factory = factory;
    }

    public Class<? extends Attribute> findRuleType(final String attrName) {
        if (attrName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // getAnnotationsByType also returns Rule annotations grouped in a Rules container; the
            // first matching name wins.
            for (AttributeParser.Rule anno : attributeClass.getAnnotationsByType(AttributeParser.Rule.class)) {
                if (anno.name().equals(attrName)) {
                    return anno.type();
                }
            }
            return null;
        }
    }

    public AbstractParser parserForName(String attributeName) {
        AbstractParser cached = parsersByName.get(attributeName);
        if (cached != null) {
            return cached;
        } else if (parsersByName.containsKey(attributeName)) {
            return null;
        } else {
            Class<? extends Attribute> ruleType = findRuleType(attributeName);
            AbstractParser parser_ = null;
            if (ruleType != null) {
                parser_ = AttributeParser.parserFor(ruleType);
            } else {
                // Fall back to the type of a declared field with the attribute's name
                try {
                    // getDeclaredField sees only this exact class, not inherited fields; a missing
                    // field or a non-Attribute type leaves no parser.
                    Class<?> fieldType = attributeClass.getDeclaredField(attributeName).getType();
                    if (Attribute.class.isAssignableFrom(fieldType)) {
                        ruleType = (Class<? extends Attribute>) fieldType;
                    } else {
                        ruleType = null;
                    }
                } catch (Throwable e) {
                    ruleType = null;
                }
                parser_ = ruleType == null ? null : AttributeParser.parserFor(ruleType);
            }
            if (parser_ == null) {
                Log.warn("class: " + attributeClass.getName() + ": no parser for attribute " + attributeName);
            }
            parsersByName.put(attributeName, parser_);
            return parser_;
        }
    }

    public Attribute parse(final JsonReader reader, final AttributeParser state) {
        try {
            // Each nesting level gets its own slot, so a nested ReflectiveParser filling depth+1
            // cannot overwrite this object. clear drops values left from an earlier parse at this
            // depth.
            final Attributes attributes = state.attributesStack.push();
            attributes.clear();
            reader.beginObject();
            while (reader.hasNext()) {
                final String attrName = reader.nextName();
                final JsonToken token = reader.peek();

                Object value;
                if (token == JsonToken.BOOLEAN) {
                    value = BooleanAttribute.of(reader.nextBoolean());
                } else if (token == JsonToken.STRING) {
                    String s = reader.nextString();
                    value = new StringAttribute(AttributeParser.internValues ? s.intern() : s);
                } else if (token == JsonToken.NUMBER) {
                    // nextLong rejects fractions and values out of long range; for example, 1.5
                    // throws NumberFormatException.
                    value = new LongAttribute(reader.nextLong());
                } else if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                    final AbstractParser next = parserForName(attrName);
                    if (next == null) {
                        // Nested values that have no parser are skipped whole and not stored.
                        reader.skipValue();
                        continue;
                    }
                    value = next.parse(reader, state);
                } else {
                    if (token != JsonToken.NULL) {
                        throw new IOException();
                    }
                    value = null;
                }
                attributes.put(attrName, value);
            }
            reader.endObject();

            final Attribute result;
            if (factory == null) {
                // Without create, the result wraps the stack slot itself, so it stays valid only
                // until the next parse at this depth.
                result = new AttributesHolder(attributes);
            } else {
                result = (Attribute) (factory.invoke(attributes));
            }
            // Popping only after create has run keeps the slot reserved while create reads it.
            state.attributesStack.pop();
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
