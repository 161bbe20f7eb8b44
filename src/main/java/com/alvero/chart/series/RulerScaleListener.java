/*
 * Rebuilds a ruler's ticks each time its scale reports a change, rejecting a null scale.
 */
package com.alvero.chart.series;

class RulerScaleListener
  implements ScaleListener {

  public RulerScaleListener(TickRuler ruler) {
    this.ruler = ruler;
  }

  public void onScaleChanged(AxisScale scale) {
    if (scale == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    ruler.refreshTicks();
  }

  final TickRuler ruler;
}
