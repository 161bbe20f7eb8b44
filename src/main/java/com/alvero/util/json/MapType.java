/*
 * Describes the generic type Map<keyType, valueType>, with no owner type, built from two Class
 * objects, so JsonUtils.parseMap can hand Gson the full parameterized type at run time.
 */
package com.alvero.util.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public final class MapType<KeyType, ValueType> implements ParameterizedType {
    private final Class<?> keyType;
    private final Class<?> valueType;

    public MapType(final Class<?> keyType, final Class<?> valueType) {
        if (keyType == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (valueType == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.keyType = keyType;
            this.valueType = valueType;
        }
    }

    public Type[] getActualTypeArguments() {
        // The key class comes first, then the value class, matching Map's type parameter order.
        return new Type[]{keyType, valueType};
    }

    public Type getRawType() {
        return Map.class;
    }

    public Type getOwnerType() {
        return null;
    }
}
