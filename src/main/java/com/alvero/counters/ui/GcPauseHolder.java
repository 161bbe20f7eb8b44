/*
 * Holds the GC pause counter name that CounterList matches, plus a CounterList reference.
 */
package com.alvero.counters.ui;

public final class GcPauseHolder {
  @SuppressWarnings("SpellCheckingInspection")
  public static final String GC_PAUSE = "GC Pause";

  final CounterList counters;

  public GcPauseHolder(CounterList counters) {
    this.counters = counters;
  }
}
