/*
 * Receives scale changes; the default only rejects a null scale.
 */
package com.alvero.chart.series;

public interface ScaleListener {

  default void onScaleChanged(AxisScale scale) {
    if (scale == null) throw new IllegalArgumentException("Parameter 1 must not be null");
  }

}
