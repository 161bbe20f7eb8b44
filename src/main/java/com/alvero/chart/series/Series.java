/*
 * Base of a chart curve: it holds the curve's axis style, color and legend text, the data source
 * that valueAt reads, and appearance flags whose setters notify the registered SeriesListeners.
 */
package com.alvero.chart.series;

import com.alvero.obfuscator.timeline.SampledRecordSource;

import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;

/**
 * One curve of a CurveChart. Item index i of the chart's sampled data source gives the value
 * valueAt(i); the chart hands the source in with setDataSource.
 */
public abstract class Series<RecordType> {
  /** Colors for curves that have no color of their own; the last one is for totals. */
  public static final Color[] PALETTE = {
    new Color(25, 153, 207), new Color(239, 126, 12), new Color(49, 137, 10), new Color(59, 76, 213),
    new Color(168, 186, 9), new Color(0, 187, 230), new Color(207, 54, 109)
  };

  public final SeriesStyle axis;
  public final Color color;
  public final String legendText;
  /** Unit words for counted values, or null to show the legend text with the value. */
  public SeriesInfo label;
  /**
   * Null until setDataSource is called; the valueAt of TableSeries and DerivedSeries reads it, so
   * set it first.
   */
  protected SampledRecordSource<RecordType> dataSource;
  protected boolean highlighted;

  private float width = 1.5f;
  private Stroke stroke;
  private boolean enabled = true;
  private final ArrayList<SeriesListener> listeners = new ArrayList<>(1);

  protected Series(SeriesStyle axis, Color color, String legendText) {
    // Only axis and color are checked; legendText may be null.
    if (axis == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (color == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.axis = axis;
    this.color = color;
    this.legendText = legendText;
  }

  public abstract long valueAt(int index);

  public void setDataSource(SampledRecordSource<RecordType> dataSource) {
    this.dataSource = dataSource;
  }

  public final float getWidth() {
    return width;
  }

  public final void setWidth(float width) {
    this.width = width;
    // Fires even when the width is unchanged, unlike setEnabled.
    fireChanged();
  }

  /** A stroke set for this curve, or null for a plain line of the curve's width. */
  public final Stroke getStroke() {
    return stroke;
  }

  public final void setStroke(Stroke stroke) {
    this.stroke = stroke;
    fireChanged();
  }

  public final boolean isHighlighted() {
    return highlighted;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(boolean enabled) {
    // Returns early when nothing changes, so listeners hear only real toggles.
    if (this.enabled == enabled) return;
    this.enabled = enabled;
    fireChanged();
  }

  public final void addListener(SeriesListener listener) {
    listeners.add(listener);
  }

  public final void removeListener(SeriesListener listener) {
    listeners.remove(listener);
  }

  private void fireChanged() {
    // Iterates over a copy, so a listener can add or remove listeners during the callback without
    // a ConcurrentModificationException.
    for (SeriesListener listener : new ArrayList<>(listeners)) {
      listener.onSeriesChanged(this);
    }
  }
}
