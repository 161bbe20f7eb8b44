/*
 * Wraps a fixed-length Object array with an unchecked cast on read; an index outside 0 to size - 1
 * throws from the array.
 */
package com.alvero.util;

/**
 * A fixed number of slots holding objects by int index; empty slots hold null.
 */
public final class ObjectArray<T> {
  private final Object[] values;

  public ObjectArray(int size) {
    values = new Object[size];
  }

  @SuppressWarnings("unchecked")
  public T get(int index) {
    return (T) values[index];
  }

  public void put(int index, T value) {
    values[index] = value;
  }
}
