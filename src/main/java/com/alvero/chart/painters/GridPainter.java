/*
 * Paints dotted horizontal grid lines at the vertical-axis ticks inside the clip, then passes the
 * canvas to ChartPainter.paintGridLines for the rest of the grid. includeAll, true by default,
 * decides whether minor ticks get lines too.
 */
package com.alvero.chart.painters;

import com.alvero.chart.series.AxisScale;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.GraphCanvas;
import com.alvero.deadlock.ChartPainter;
import com.alvero.ui.GraphicsUtils;
import com.alvero.youmonitor.dashboard.ChartColors;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

public final class GridPainter<RecordType> implements Painter {
  private boolean includeAll = true;

  public final boolean getIncludeAll() {
    return includeAll;
  }

  public final void setIncludeAll(boolean includeAll) {
    this.includeAll = includeAll;
  }

  public void paintGridLines(final Graphics2D g, GraphCanvas<RecordType> canvas, int width, int height) {
    if (g == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (canvas == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    final Rectangle area = g.getClipBounds();
    // Clip edges are clamped to the component size so lines stop at width and height.
    final int endY = Math.min(area.y + area.height, height);
    final int endX = Math.min(area.x + area.width, width);

    g.setColor(ChartColors.CHART_THEME.gridColor);
    final CurveChart<RecordType> model = canvas.getModel();
    final AxisScale config = model.getConfig();

    // horizontal lines for ticks, minor ticks skipped unless all are included
    final boolean hasCanvas = model.getPlotComponent() != null;
    // With a plot component present, tick 0 gets no line; ticks run up to majorEvery, exclusive.
    // E.g. majorEvery 5 with a plot component and includeAll false, where ticks 1 and 3 are minor,
    // draws ticks 2 and 4.
    final int from = hasCanvas ? 1 : 0;
    final int to = config.getMajorEvery();
    final boolean onlyMajor = !includeAll;
    for (int idx = from; idx < to; idx++) {
      if (onlyMajor && config.isMinorTick(idx)) continue;

      int y = config.tickPosition(idx);
      // Ticks outside the clip's vertical range are skipped.
      if (y >= area.y && y <= endY) GraphicsUtils.drawDottedHLine(g, area.x, y, endX);
    }

    ChartPainter.paintGridLines(g, canvas);
  }

  @Override
  public void paint(Graphics2D g, Object object, int width, int height) {
    if (g == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (object == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // object must be a GraphCanvas; the generic cast is unchecked.
    paintGridLines(g, (GraphCanvas<RecordType>) object, width, height);
  }
}
