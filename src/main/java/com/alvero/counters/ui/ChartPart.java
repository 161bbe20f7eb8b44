package com.alvero.counters.ui;

public interface ChartPart {
  /**
   * Shared zero-length array for places that have no parts.
   */
  ChartPart[] EMPTY_ARRAY = new ChartPart[0];
  String getLabel();
  int getIndex();
  /**
   * True when the part has no events (its counters never changed); such parts are muted and never
   * shown.
   */
  boolean isEnabled();
}
