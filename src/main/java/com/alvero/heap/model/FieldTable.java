/*
 * A fixed-size array of longs indexed by object id that never grows. An id outside 0 to capacity -
 * 1 throws ArrayIndexOutOfBoundsException, and entries never written read as 0.
 */
package com.alvero.heap.model;

/**
 * A long value per object id, such as the shallow or retained size; ids run from 0 to capacity - 1.
 */
public class FieldTable {
  private final long[] values;

  public FieldTable(int capacity) {
    values = new long[capacity];
  }

  public final long get(int id) {
    return values[id];
  }

  public final void put(int id, long value) {
    values[id] = value;
  }

  /**
   * Adds delta to the id's value and returns the new value.
   */
  public final long add(int id, long delta) {
    // The compound assignment stores the sum and yields it; for example, a value of 10 with delta
    // -3 stores 7 and returns 7.
    return values[id] += delta;
  }

  /**
   * Zero entries are skipped, so an id explicitly set to 0 is not counted; values {0, 5, 3} give
   * "capacity=3 non-zero=2 sum=8".
   */
  public final String describe() {
    int used = 0;
    long total = 0;
    for (long value : values) {
      if (value != 0) {
        used++;
        total += value;
      }
    }
    return "capacity=" + values.length + " non-zero=" + used + " sum=" + total;
  }
}
