/*
 * Answers lookups for a single context key with a value that is produced on demand. The key is
 * compared by identity, so a distinct but equal key instance gets null, and the supplier runs
 * again on every matching lookup.
 */
package com.alvero.n.binding;

import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class SupplierBinding extends UiContext {
  private final ContextKey key;
  private final Supplier<Object> valueSupplier;

  public SupplierBinding(@Nonnull final ContextKey key, @Nonnull final Object value) {
    // a null value reaches the other constructor as a null supplier and is rejected there
    this(key, value == null ? null : () -> value);
  }

  public SupplierBinding(
      @Nonnull final ContextKey key, @Nonnull final Supplier<Object> valueSupplier) {
    super();
    if (key == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (valueSupplier == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    this.key = key;
    this.valueSupplier = valueSupplier;
  }

  @Override
  @Nullable
  public Object getValue(@Nonnull final ContextKey key) {
    if (key == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // A key matches only if it is the same object that was given to the constructor, and every
    // other key yields null.
    return this.key == key ? valueSupplier.get() : null;
  }
}
