/*
 * Immutable data for one ruler tick; TickRuler stores a null label and a width of -1 for minor
 * ticks.
 */
package com.alvero.chart.series;

final class TickInfo {

  public TickInfo(boolean major, String label, int labelWidth) {
    this.major = major;
    this.label = label;
    this.labelWidth = labelWidth;
  }

  public final boolean major;
  public final String label;
  public final int labelWidth;
}
