/*
 * Each constant fixes an aggregation mode, a fill flag and a histogram flag; the four histogram
 * queries all return that one flag, so only the two histogram styles answer true to them.
 */
package com.alvero.chart.series;

/**
 * Drawing style of a curve. Histograms show a value per interval between records: they are drawn
 * as bars (the "boolean" step form), take the chart's per-second unit and put the record at or
 * after a time under the cursor. Lines show the value at each record.
 */
public enum SeriesStyle {
  /**
   * Both histogram styles use ABSOLUTE; ADDITIVE_LINE is the only filled line style.
   */
  FILLED_HISTOGRAM(ChartMode.ABSOLUTE, true, true),
  NON_FILLED_HISTOGRAM(ChartMode.ABSOLUTE, false, true),
  DOMINATING_LINE(ChartMode.DOMINATING, false, false),
  ADDITIVE_LINE(ChartMode.ADDITIVE, true, false),
  ABSOLUTE_LINE(ChartMode.ABSOLUTE, false, false);

  private final ChartMode aggregation;
  private final boolean filled;
  private final boolean histogram;

  SeriesStyle(ChartMode aggregation, boolean filled, boolean histogram) {
    this.aggregation = aggregation;
    this.filled = filled;
    this.histogram = histogram;
  }

  public ChartMode getAggregation() {
    return aggregation;
  }

  public boolean isFilled() {
    return filled;
  }

  /** Histogram values belong to the interval ending at their record. */
  public boolean isAdditive() {
    // Same flag as isBoolean, isStepped and isLabelAbove, so changing a constant's histogram flag
    // changes all four answers.
    return histogram;
  }

  /** Drawn as flat bars joined by dotted steps. */
  public boolean isBoolean() {
    return histogram;
  }

  /** The hover marker spans the interval from the previous record. */
  public boolean isStepped() {
    return histogram;
  }

  /** The value label sits above the bar rather than centred on the line. */
  public boolean isLabelAbove() {
    return histogram;
  }
}
