/*
 * Supplies chart instances for a ChartPanel: the panel hands it to ChartBuilder.setFactory, and
 * each get or createChart call builds a new PanelHeightChart from the owning panel's database,
 * axis layout and time scale.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.SampleBlock;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.obfuscator.timeline.TimeUnit2;
import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

class ChartFactory implements Supplier {
  final AxisLayout axisLayout;
  @NotNull final TimeUnit2 timeScale;
  @NotNull final ChartPanel owner;

  ChartFactory(ChartPanel owner, AxisLayout axisLayout, TimeUnit2 timeScale) {
    this.owner = owner;
    this.axisLayout = axisLayout;
    this.timeScale = timeScale;
  }

  public CurveChart<SampleBlock> createChart() {
    return new PanelHeightChart(this, owner.database, axisLayout, timeScale);
  }

  @Override
  public Object get() {
    return createChart();
  }
}
