/*
 * A Gson TypeAdapterFactory that ties subclasses of one base type to string labels, so that an
 * adapter for the base type can choose the concrete class by label. Subtypes are registered first
 * through chained registerSubtype calls, which keep two maps in step: label to class and class to
 * label. When Gson asks create for a type assignable to the base type, it gathers each subtype's
 * ordinary adapter and hands both maps to a SubtypeAdapter.
 */
package com.alvero.util.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    final Class<?> baseType;
    /**
     * Name of the JSON property holding the label; it is "type" when the one-argument of is used.
     */
    final String typeFieldName;
    final boolean maintainType;

    private final Map<String, Class<?>> labelToType = new LinkedHashMap();
    final Map<Class<?>, String> typeToLabel = new LinkedHashMap();

    private RuntimeTypeAdapterFactory(
            final Class<?> baseType,
            final String typeFieldName,
            final boolean maintainType
    ) {
        if (typeFieldName == null || baseType == null) {
            throw new NullPointerException();
        } else {
            this.baseType = baseType;
            this.typeFieldName = typeFieldName;
            this.maintainType = maintainType;
        }
    }

    public String getLabel(Class<? extends T> klass) {
        return typeToLabel.get(klass);
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(
            final Class<T> baseType,
            final String typeFieldName,
            final boolean maintainType
    ) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName, maintainType);
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(final Class<T> baseType, final String typeFieldName) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName, false);
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(final Class<T> baseType) {
        return new RuntimeTypeAdapterFactory<>(baseType, "type", false);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(final Class<? extends T> type, final String label) {
        if (type != null && label != null) {
            // A class or a label that is already registered is rejected, which keeps both maps
            // one-to-one. For example, registering B as "x" after A as "x" throws.
            if (!typeToLabel.containsKey(type) && !labelToType.containsKey(label)) {
                labelToType.put(label, type);
                typeToLabel.put(type, label);
                return this;
            } else {
                throw new IllegalArgumentException("types and labels must be unique");
            }
        } else {
            throw new NullPointerException();
        }
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(final Class<? extends T> type) {
        // The simple name is used as the label, so nested classes with the same simple name in
        // different outer classes clash.
        return registerSubtype(type, type.getSimpleName());
    }

    public <R> TypeAdapter<R> create(final Gson gson, final TypeToken<R> type) {
        // Returning null tells Gson this factory does not handle the type, so Gson tries the next
        // factory.
        if (null == type || !baseType.isAssignableFrom(type.getRawType())) {
            return null;
        } else {
            final Map<String, TypeAdapter<T>> labelToAdapter = new LinkedHashMap();
            final Map<Class<?>, TypeAdapter<T>> typeToAdapter = new LinkedHashMap();
            for (final Map.Entry<String, Class<?>> entry : labelToType.entrySet()) {
                // getDelegateAdapter skips this factory, so each subtype gets the adapter Gson
                // would otherwise use instead of coming back here.
                final TypeAdapter<?> adapter =
                        gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
                labelToAdapter.put(entry.getKey(), (TypeAdapter<T>)adapter);
                typeToAdapter.put(entry.getValue(), (TypeAdapter<T>)adapter);
            }
            return new SubtypeAdapter<>(
                    this,
                    (Map<String, TypeAdapter<R>>)(Map<?, ?>)labelToAdapter,
                    (Map<Class<?>, TypeAdapter<R>>)(Map<?, ?>)typeToAdapter
            ).nullSafe();
        }
    }
}
