/*
 * Adds one row per visible curve, a dot in the curve's color plus the canvas's description of that
 * curve at index, last curve first. time and isHover are not consulted, so rows appear on every
 * call.
 */
package com.alvero.ui.chart.series.renderers;

import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.GraphCanvas;
import com.alvero.chart.series.Series;
import com.alvero.ui.DotIcon;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;

import java.awt.FontMetrics;
import java.util.List;

public class ValueLabelRenderer<RecordType> implements RecordRenderer<RecordType> {

  @Override
  public void paintRow(CurveChart<RecordType> model, int index, long time, boolean isHover, FormPanel2 out) {
    if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (out == null) throw new IllegalArgumentException("Parameter 5 must not be null");

    final GraphCanvas canvas = model.getPlotArea();
    final FontMetrics fontMetrics = out.getFontMetrics(out.getFont());
    final List<? extends Series> visibleCurves = model.getVisibleCurves();

    for (int i = visibleCurves.size() - 1; i >= 0; i--) {
      final Series series = visibleCurves.get(i);
      out.addIcon(new DotIcon(series.color));
      final String text = canvas.describeEvent(series, index);
      // The leading space separates text from the icon; the row is cut to Spacing.toPixels(50.0)
      // pixels.
      out.addLabelRow(SwingUtils.truncateEnd(" " + text, Spacing.toPixels(50.0), fontMetrics));
    }
  }
}
