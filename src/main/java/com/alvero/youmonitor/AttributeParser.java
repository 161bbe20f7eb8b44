/*
 * Turns JSON read through a Gson JsonReader into Attribute objects, choosing a parser for each
 * Attribute class and each root name. parserFor builds parsers on demand and caches them by class
 * in a static map: a class with a static parse(JsonReader, AttributeParser) method gets a
 * MethodHandleParser, and any other class gets a ReflectiveParser. The static block fills the
 * root-name map from a fixed set of names and from the tool factories. Each instance carries an
 * AttributesStack that ReflectiveParser uses to reuse Attributes buffers across nested objects.
 */
package com.alvero.youmonitor;

import com.google.gson.stream.JsonReader;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.youmonitor.ant.AntNodeFactory;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.StringArrayAttribute;
import com.alvero.youmonitor.events.JUnitFactory;
import com.alvero.youmonitor.events2.MavenEventFactory;
import com.alvero.youmonitor.gradle.GradleEventFactory;
import com.alvero.youmonitor.internal.CommandProcessRecord;
import com.alvero.youmonitor.internal.ProcessDetails;
import com.alvero.youmonitor.internal.ThreadStartEvent;
import com.alvero.youmonitor.jenkins.JenkinsBuildFactory;
import com.alvero.youmonitor.teamcity.TeamCityBuildFactory;
import com.alvero.youmonitor.testng.TestngNodeFactory;

import java.io.IOException;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.Map;

public class AttributeParser {
    /** Names the attribute class that parses a nested value of the annotated class. */
    @Retention(RetentionPolicy.RUNTIME)
    @Repeatable(Rules.class)
    public @interface Rule {
        /**
         * Property name inside the JSON object of the annotated class.
         */
        String name();

        /**
         * Attribute class whose parser reads that property's value.
         */
        Class<? extends Attribute> type();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Rules {
        /**
         * Holds repeated Rule annotations; getAnnotationsByType in ReflectiveParser sees through
         * this container.
         */
        Rule[] value();
    }

    /**
     * Read once at class load, defaulting to true; when it is set, parsed strings are interned.
     */
    static final boolean internValues = ConfigProperties.getBoolean("yk.ym.intern.values", true);

    /**
     * These maps are declared above the static block so they already exist when it calls
     * parserFor; moving them below it would leave them null there.
     */
    private static final HashMap<Class<? extends Attribute>, AbstractParser> parsersByType = new HashMap<>();
    private static final HashMap<String, AbstractParser> parsersByName = new HashMap<>();

    final AttributesStack attributesStack = new AttributesStack();
    /**
     * Used for root names that have no entry in parsersByName. AttributesHolder has a static
     * create(Attributes), so this parser returns holders.
     */
    static final AbstractParser rootParser;

    static {
        // StringArrayAttribute values are JSON arrays, which ReflectiveParser cannot read because
        // it begins with beginObject.
        parsersByType.put(StringArrayAttribute.class, new StringListParser());
        final HashMap<String, Class<? extends Event>> roots = new HashMap<>();
        roots.put("run", ProcessDetails.class);
        roots.put("processStart", CommandProcessRecord.class);
        roots.put("threadStart", ThreadStartEvent.class);
        // Each factory receives the same map; a later put for an existing name replaces the
        // earlier class.
        AntNodeFactory.registerTypes(roots);
        GradleEventFactory.registerTypes(roots);
        JenkinsBuildFactory.registerClasses(roots);
        JUnitFactory.registerClasses(roots);
        MavenEventFactory.registerClasses(roots);
        TeamCityBuildFactory.registerTypes(roots);
        TestngNodeFactory.registerTypes(roots);
        for (Map.Entry<String, Class<? extends Event>> entry : roots.entrySet()) {
            parsersByName.put(entry.getKey(), parserFor(entry.getValue()));
        }
        rootParser = new ReflectiveParser(AttributesHolder.class);
    }

    public static AbstractParser parserFor(final Class<? extends Attribute> cls) {
        if (cls == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            AbstractParser parser = parsersByType.get(cls);
            AbstractParser result;
            if (parser != null) {
                result = parser;
                if (result != null) {
                    return result;
                }
            } else {
                // Prefer a static "parse(JsonReader, AttributeParser)" method of the attribute class
                MethodHandle constructor;
                // Any lookup failure, such as no such method, a different signature or no access,
                // is caught, and the class then falls back to ReflectiveParser.
                try {
                    constructor = MethodHandles
                            .lookup()
                            .findStatic(
                                    cls,
                                    "parse",
                                    MethodType.methodType(cls, JsonReader.class, AttributeParser.class)
                            );
                } catch (Throwable e) {
                    constructor = null;
                }
                parser = constructor != null ? new MethodHandleParser(cls, constructor) : new ReflectiveParser(cls);
                // Caching the new parser means the method lookup runs only once per class.
                parsersByType.put(cls, parser);
                result = parser;
                if (result != null) {
                    return result;
                }
            }

            throw new IllegalStateException("Method must not return null");
        }
    }

    public <T extends Attribute> T parse(Class<T> attributeType, final JsonReader reader) throws IOException {
        final AbstractParser parser = parserFor(attributeType);

        try {
            // IOExceptions from the reader pass through unchanged; any other failure is wrapped
            // with the attribute class name.
            return (T) parser.parse(reader, this);
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException("Can not parse " + attributeType.getName(), e);
        }
    }

    public Attributes parseAttributes(final String name, final JsonReader reader) throws IOException {
        AbstractParser parser = parsersByName.get(name);
        parser = Assertions.orDefault(parser, rootParser);

        Attributes result;
        try {
            final Attribute attributes = parser.parse(reader, this);
            // The Attributes inside a holder that a ReflectiveParser produced is the stack slot it
            // filled, so the next parse at the same depth clears and refills it; callers must use
            // it before then.
            if (!(attributes instanceof AttributesHolder)) {
                Asserts.fail();
            }

            result = ((AttributesHolder) attributes).attributes;
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException("Can not parse " + name, e);
        }

        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }
}
