package com.alvero.probes;

import org.jetbrains.annotations.NotNull;

/**
 * A map that calculates a value for each key lazily on the first access
 */
public abstract class LazyMap<K, V> {
  private final WeakKeyMap<K, V> myObject2Value = new WeakKeyMap<K, V>();

  @NotNull
  protected abstract V calculateValue(K k);

  @NotNull
  public V get(K k) {
    if (k == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    V v;
    // On a miss, the value is computed outside any lock, so two threads may both compute it for
    // the same key.
    synchronized(this) {
      v = myObject2Value.get(k);
    }
    if (v != null)
      return v;

    // calculateValue must not return null, since a null would be recomputed on every call.
    v = calculateValue(k);
    synchronized(this) {
      myObject2Value.put(k, v);
    }
    return v;
  }
}
