/*
 * Wraps CurveChart so that its preferred height follows the owner reached through the
 * ChartFactory, while the width comes from the chart's own computation.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.AxisLayout;
import com.alvero.obfuscator.timeline.TimeUnit2;
import org.jetbrains.annotations.NotNull;

import java.awt.Dimension;

/**
 * A chart whose preferred height comes from the owning ChartPanel.
 */
class PanelHeightChart extends com.alvero.chart.series.CurveChart<SampleBlock> {
  /**
   * Read on every getPreferredSize call, so the owner's height is never cached in this chart.
   */
  @NotNull final ChartFactory factory;

  PanelHeightChart(ChartFactory factory, SnapshotDatabase database, AxisLayout axisLayout, TimeUnit2 timeUnit) {
    super(database, axisLayout, timeUnit);
    this.factory = factory;
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension s = super.getPreferredSize();
    // Only the height is replaced, so setHeight on the owner controls it, while the width stays as
    // computed.
    s.height = factory.owner.height;
    return s;
  }
}
