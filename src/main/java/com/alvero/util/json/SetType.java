/*
 * Describes Set<elementType>, with no owner type, from a Class object, so JsonUtils.parseSet can
 * give Gson the full generic type at run time.
 */
package com.alvero.util.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Set;

public final class SetType<T> implements ParameterizedType {
    private final Class<?> elementType;

    public SetType(final Class<T> elementType) {
        if (elementType == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.elementType = elementType;
        }
    }

    public Type[] getActualTypeArguments() {
        return new Type[]{elementType};
    }

    public Type getRawType() {
        return Set.class;
    }

    public Type getOwnerType() {
        return null;
    }
}
