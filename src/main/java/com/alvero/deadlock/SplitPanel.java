/*
 * Stacks a TelemetryForm above a chart in one column: the form stretches only horizontally and
 * keeps its height (weighty 0), while the chart takes all remaining width and height.
 */
package com.alvero.deadlock;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.chart.series.CurveChart;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class SplitPanel extends JPanel {
  public SplitPanel(@NotNull CurveChart<?> chart,
                    @NotNull TelemetryForm<?> telemetryForm) {
    super(new GridBagLayout());
    add(telemetryForm, new LayoutConstraints(0, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.HORIZONTAL));
    add(chart, new LayoutConstraints(0, 1, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
  }
}
