/*
 * Unsynchronized mutable long holder; addValue follows Java's wrapping long arithmetic, so
 * overflow goes silently negative.
 */
package com.alvero.util;

public class MutableLong {
  private long value;

  public MutableLong(long value) {
    this.value = value;
  }

  public MutableLong() {
    value = 0;
  }

  public void setValue(long newValue) {
    value = newValue;
  }

  public void addValue(long delta) {
    value += delta;
  }

  public long getValue() {
    return value;
  }

  @Override
  public String toString() {
    return Long.toString(value);
  }
}
