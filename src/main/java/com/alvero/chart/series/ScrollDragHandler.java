/*
 * Turns mouse gestures on a chart's viewport into times and actions. An x position is translated
 * into plot-area coordinates, then converted to a timestamp. Edge checks decide when a drag near
 * either side should scroll, and scrolling moves the view by a time delta. A click inside the time
 * range becomes a TimePoint for the matching data-source record. A drag becomes a TimePoint at the
 * stored timestamp for the index found, carrying the chart and the mouse event.
 */
package com.alvero.chart.series;

import com.alvero.ui.Spacing;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.ui.timeline.AbstractMouseController;
import com.alvero.ui.timeline.DataSourceIndex;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

final class ScrollDragHandler<RecordType>
  extends AbstractMouseController {

  public ScrollDragHandler(CurveChart<RecordType> axis) {
    super(axis.getViewport(), axis.getSelection(), axis.getTimeScale());
    if (axis == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.axis = axis;
  }

  @Override
  protected long xToTime(int x) {
    final GraphCanvas plotArea = axis.getPlotArea();
    // The controller's component and the plot area can be offset by scrolling, so x is translated
    // before the time scale maps it.
    final Point point = SwingUtilities.convertPoint(getComponent(), x, 0, plotArea);
    x = point.x;
    return axis.getTimeScale().tickToTime(x);
  }

  @Override
  protected boolean isAtStartEdge(final int x) {
    // A band 1.5 spacing units wide at each side of the viewport counts as an edge.
    return x <= Spacing.toPixels(1.5);
  }

  @Override
  protected boolean isAtEndEdge(final int x) {
    return x > axis.getViewport().getWidth() - Spacing.toPixels(1.5);
  }

  @Override
  protected boolean canScrollBack() {
    return axis.getViewport().getViewPosition().x > 0;
  }

  @Override
  protected boolean canScrollForward() {
    final JViewport viewport = axis.getViewport();
    final int viewPortRight = viewport.getViewPosition().x + viewport.getWidth();
    final GraphCanvas plotArea = axis.getPlotArea();
    // Forward scrolling is possible while the visible right edge lies left of the plot area's
    // right end.
    return viewPortRight < plotArea.getWidth();
  }

  @Override
  protected void scrollBy(final long delta) {
    final JViewport viewport = axis.getViewport();
    final GraphCanvas plotArea = axis.getPlotArea();
    // The viewport origin in plot coordinates is the first visible pixel; its time plus delta,
    // clamped, becomes the new view position.
    final Point point = SwingUtilities.convertPoint(viewport, 0, 0, plotArea);

    int x = point.x;
    long timestamp = timeRange.tickToTime(x);
    timestamp = clampTime(timestamp + delta);

    axis.getViewPosition().setPosition(timestamp);
  }

  private int snapToEdge(final long timestamp) {
    // Returns -1 for times outside the range, and both action factories turn that into a null
    // action.
    return timeRange.isInInterval(timestamp) ? axis.timeToIndex(timestamp) : -1;
  }

  @Override
  public TimePoint createClickAction(MouseEvent ev, long timestamp) {
    if (ev == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final int index = snapToEdge(timestamp);
    if (index == -1) return null;
    // The time index maps the plot index to a record position in the data source.
    final int recordPosition = axis.getTimeIndex().getRecordIndex(index);
    return DataSourceIndex.create(axis.getDataSource(), recordPosition);
  }

  @Override
  public TimePoint createDragAction(MouseEvent ev, long timestamp) {
    if (ev == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final int index = snapToEdge(timestamp);
    if (index == -1) return null;
    // Replaces the mouse time with the timestamp stored at that index, so drags land on recorded
    // times.
    timestamp = axis.getTimeIndex().getTimestamp(index);
    final TimePoint action = new TimePoint(timestamp);
    action.put(CurveChart.chartKey, axis);
    action.put(CurveChart.mouseKey, ev);
    return action;
  }

  private final CurveChart<RecordType> axis;
}
