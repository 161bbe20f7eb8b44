/*
 * Single callback that a Series invokes with itself after a change.
 */
package com.alvero.chart.series;

import javax.annotation.Nonnull;

/**
 * Hears that a curve's appearance or visibility changed.
 */
public interface SeriesListener {
  void onSeriesChanged(@Nonnull Series curve);
}
