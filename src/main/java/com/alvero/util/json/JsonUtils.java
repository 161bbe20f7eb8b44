/*
 * Reads typed values out of Gson JsonObject trees, and parses JSON text or trees into sets and
 * maps whose element, key and value classes are known only at run time. Two shared Gson instances,
 * one compact and one pretty-printed, are built by createGson with the same Instant handling.
 * parseSet and both parseMap overloads use the compact one, with SetType or MapType describing the
 * target generic type. Arguments are checked for null first, and the methods returning objects
 * throw IllegalStateException rather than return null.
 */
package com.alvero.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.alvero.util.ArrayUtil;
import com.alvero.util.StringUtils;
import com.alvero.util.TimeUtil;

import java.time.Instant;
import java.util.Map;
import java.util.Set;

public class JsonUtils {
    /**
     * Compact instance; parseSet and parseMap deserialize with this one.
     */
    public static final Gson gson = createGson(false);
    public static final Gson prettyGson = createGson(true);

    public static String getString(final JsonObject object, final String name) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (name == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            final JsonElement value = object.get(name);
            // A missing key yields the empty string, but a key present with JSON null throws,
            // because JsonNull.getAsString is unsupported. Primitives are turned to text first, so
            // {"n": 42} gives StringUtils.normalize("42").
            final String result = value != null ? StringUtils.normalize(value.getAsString()) : "";
            if (result == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return result;
            }
        }
    }

    public static String[] getStringArray(final JsonObject object, final String name) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (name == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            final JsonElement value = object.get(name);
            String[] result;
            // A missing key and an empty array both return ArrayUtil.EMPTY_STRINGS. A present
            // value that is not an array makes getAsJsonArray throw IllegalStateException.
            if (value == null) {
                result = ArrayUtil.EMPTY_STRINGS;
                if (result != null) {
                    return result;
                }
            } else {
                final JsonArray arrayItems = value.getAsJsonArray();
                final int size = arrayItems.size();
                if (size == 0) {
                    result = ArrayUtil.EMPTY_STRINGS;
                    if (result != null) {
                        return result;
                    }
                } else {
                    final String[] array = new String[size];
                    int idx = 0;
                    // Items go through getAsString only, without the normalize step that getString
                    // applies, so ["a", 1] becomes {"a", "1"}; a JSON null item throws.
                    for (final JsonElement item : arrayItems) {
                        array[idx++] = item.getAsString();
                    }
                    result = array;
                    if (array != null) {
                        return result;
                    }
                }
            }
            throw new IllegalStateException("Method must not return null");
        }
    }

    public static int getInt(final JsonObject object, final String name, final int defaultValue) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (name == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            final JsonElement value = object.get(name);
            // Only a missing key falls back to defaultValue. getAsInt also parses numeric strings,
            // so {"n": "7"} gives 7, while {"n": "x"} throws NumberFormatException.
            return value != null ? value.getAsInt() : defaultValue;
        }
    }

    private static Gson createGson(final boolean pretty) {
        GsonBuilder builder = new GsonBuilder();
        if (pretty) {
            builder.setPrettyPrinting();
        }
        // Instants are written as TimeUtil.formatMillisWithDate of their epoch milliseconds, so
        // any precision below one millisecond is dropped.
        builder.registerTypeAdapter(
                Instant.class,
                (JsonSerializer<Instant>)
                        (src, typeOfSrc, context) -> new JsonPrimitive(TimeUtil.formatMillisWithDate(src.toEpochMilli()))
        );
        // Reading reverses this: TimeUtil.parseTime gets the JSON string, and its result is taken
        // as epoch milliseconds.
        builder.registerTypeAdapter(
                Instant.class,
                (JsonDeserializer<Instant>)
                        (json, typeOfT, context) -> Instant.ofEpochMilli(TimeUtil.parseTime(json.getAsString()))
        );
        return builder.create();
    }

    public static <T> Set<T> parseSet(final String json, final Class<T> elementType) {
        if (json == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (elementType == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            // fromJson returns null for empty input or a literal null, and that is reported below
            // as IllegalStateException.
            final Set<T> set = gson.fromJson(json, new SetType(elementType));
            if (set == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return set;
            }
        }
    }

    public static <KeyType, ValueType> Map<KeyType, ValueType> parseMap(
            final String json,
            final Class<KeyType> keyType,
            final Class<ValueType> valueType
    ) {
        if (json == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (keyType == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (valueType == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            // For example, parseMap("{\"a\":1}", String.class, Integer.class) gives a map from "a"
            // to 1.
            final Map<KeyType, ValueType> map = gson.fromJson(json, new MapType(keyType, valueType));
            if (map == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return map;
            }
        }
    }

    public static <KeyType, ValueType> Map<KeyType, ValueType> parseMap(
            final JsonElement jsonElement,
            final Class<KeyType> keyType,
            final Class<ValueType> valueType
    ) {
        if (jsonElement == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (keyType == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (valueType == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            // Same as the String overload, but reads from an already parsed tree; a JsonNull
            // element yields null and so the exception.
            final Map<KeyType, ValueType> map = gson.fromJson(jsonElement, new MapType(keyType, valueType));
            if (map == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return map;
            }
        }
    }
}
