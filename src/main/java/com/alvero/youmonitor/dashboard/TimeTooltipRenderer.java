/*
 * Tooltip row renderer for the timeline chart. For the row under the mouse, it first adds a "Time:
 * " label and the row's total formatted as a millisecond duration. It then calls the base
 * ValueLabelRenderer, so the time entry appears before the base content. Rows not under the mouse
 * get only the base output.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.FormPanel2;
import com.alvero.deadlock.Formats;
import com.alvero.chart.series.CurveChart;
import com.alvero.ui.chart.series.renderers.ValueLabelRenderer;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.youmonitor.metrics.Sample;

class TimeTooltipRenderer extends ValueLabelRenderer<Sample>
{
  final TimelineBuilder owner;

  public TimeTooltipRenderer(TimelineBuilder owner)
  {
    this.owner = owner;
  }


  @Override
  public void paintRow(CurveChart<Sample> panel, int index, long total, boolean mouseOver, FormPanel2 formPanel)
  {
    if (panel == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (formPanel == null) throw new IllegalArgumentException("Parameter 5 must not be null");

    if (mouseOver)
    {
      Formats.formatDuration(total);
      formPanel.addLabel("Time: ");
      formPanel.addLabelRow(Formats.formatValue(total, TimeUnit2.DURATION_MS));
    }
    super.paintRow(panel, index, total, mouseOver, formPanel);
  }
}
