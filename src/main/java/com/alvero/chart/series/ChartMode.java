/*
 * The three placement modes; SeriesStyle.getAggregation returns one of them for each drawing
 * style.
 */
package com.alvero.chart.series;

/**
 * How a curve's value is placed on the value axis: on its own, stacked on the earlier additive
 * curves, or as the larger of its own value and that stack.
 */
public enum ChartMode {
  ABSOLUTE,
  ADDITIVE,
  DOMINATING
}
