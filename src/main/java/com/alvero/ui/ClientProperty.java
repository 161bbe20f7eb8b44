package com.alvero.ui;

import com.alvero.util.Asserts;

import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * <p>Permits to define strongly typed properties, to be managed using:</p>
 * <p>  {@link JComponent#getClientProperty(Object)}<br>  {@link JComponent#putClientProperty(Object, Object)}</p>
 *
 * @param <T> Type of property.
 */
public class ClientProperty<T> {
    /**
     * May be null, in which case every default is null.
     */
    private final Supplier<T> fallback;

    /**
     * New property. The default value is {@code null}.
     */
    public ClientProperty() {
        this(null);
    }

    /**
     * New property.
     *
     * @param fallback If a {@code null} value is read, use this function to generate a default.
     */
    public ClientProperty(Supplier<T> fallback) {
        this.fallback = fallback;
    }

    /**
     * Called on every read and not cached, so each call gets whatever the supplier returns.
     */
    private T createDefault() {
        return (fallback != null) ? fallback.get() : null;
    }

    /**
     * Return the current value stored in the component. If no value is present, {@code null} is returned. This method
     * will not return the default value.
     *
     * @param component Component to get property for.
     * @return The property value for the given component, or {@code null}.
     */
    @SuppressWarnings({"unchecked"})
    public final T get(JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The property instance itself is the key, so two instances never share a value. A value
        // of another type stored under this key fails with ClassCastException where the caller
        // uses it.
        return (T) component.getClientProperty(this);
    }

    /**
     * Return the current value stored in the component. If no value is present, a default is created and returned
     * without being stored. May return {@code null} if there is no fallback.
     *
     * @param component Component to get property for.
     * @return The property value for the given component, or the default.
     */
    @SuppressWarnings({"unchecked", "ReuseOfLocalVariable"})
    public final T getOrDefault(JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        T result = get(component);
        if (result == null) {
            // The default is not stored, so the supplier runs again on each call while the
            // property is absent.
            result = createDefault();
        }
        return result;
    }

    /**
     * Like {@link #getOrDefault(JComponent)}, but fails if the result is {@code null}.
     *
     * @param component Component to get property for.
     * @return {@link #getOrDefault(JComponent)}.
     */
    @SuppressWarnings({"ConstantConditions"})
    public final T getNonNull(JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Only the fallback can produce the value here, and only when none is stored.
        T result = getOrDefault(component);
        if (result == null) {
            Asserts.fail();
        }
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * @param component Component to set property for.
     * @param value     Value to set.
     * @return {@code value}.
     */
    public final T set(JComponent component, T value) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Swing's putClientProperty removes the entry when value is null, so set(component, null)
        // clears it. Later reads then fall back to the default.
        component.putClientProperty(this, value);
        return value;
    }

    /**
     * @param component Component to set property for.
     * @param value     Value to set.
     * @return {@code value}.
     */
    public final T setNonNull(JComponent component, T value) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Unlike set, a null here is rejected, so this method can never clear the property.
        if (value == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        set(component, value);
        if (value == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return value;
    }

    // Callers read and write the property under these names too.

    public final T textOf(JComponent component) {
        return get(component);
    }

    public final T getSnapshotOf(JComponent component) {
        return get(component);
    }

    public final T getDecorations(JComponent component) {
        return get(component);
    }

    public final T register(JComponent component, T value) {
        return set(component, value);
    }

    public final T put(JComponent component, T value) {
        return set(component, value);
    }
}
