/*
 * Base of telemetry counters: a fixed, non-null name plus two abstract methods. A subclass fills
 * these in, one naming the counter's kind and one returning its current values by key.
 */
package com.alvero.probes;

import java.util.HashMap;

/**
 * A named telemetry counter of a probe. The agent reads its values on each telemetry sample.
 */
public abstract class Counter {
  private final String myName;

  protected Counter(String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    myName = name;
  }

  public final String getName() {
    return myName;
  }

  /** The kind of the counter, which tells the UI how to chart its values. */
  public abstract String getType();

  /** The values by key; the minimums and maximums restart after each call. */
  public abstract HashMap<String, Long> getValuesAndResetMinMax(boolean isFinalMeasurement);
}
