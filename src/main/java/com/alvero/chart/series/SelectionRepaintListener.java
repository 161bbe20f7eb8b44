/*
 * Keeps a chart's plot in step with its selection model, repainting only the affected plot region
 * or handing the change to the chart.
 */
package com.alvero.chart.series;

import com.alvero.deadlock.ChartPainter;
import com.alvero.obfuscator.timeline.SelectionListener;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.obfuscator.timeline.TimePoint;
import org.jetbrains.annotations.NotNull;

import java.awt.Rectangle;

final class SelectionRepaintListener implements SelectionListener {

  final CurveChart owner;

  SelectionRepaintListener(CurveChart owner) {
    this.owner = owner;
  }

  @Override
  public void onPrimaryChanged(@NotNull SelectionModel model, TimePoint oldValue, TimePoint newValue) {
    // A primary-point change goes to the chart together with the old point.
    owner.invalidatePlot(oldValue);
  }

  @Override
  public void onIntervalChanged(@NotNull SelectionModel model, TimeInterval oldValue, TimeInterval newValue, boolean wasZooming) {
    owner.updateViewPosition();
    // After the view position updates, repaints the area covering both the old and the new
    // interval.
    owner.plotArea.repaint(ChartPainter.intervalBounds(owner, owner.timeScale, oldValue, newValue));
  }

  @Override
  public void onHoveredChanged(@NotNull SelectionModel model, TimePoint oldValue, TimePoint newValue) {
    owner.updateViewPosition();
    // Repaints only the union of the old and new hover strips, and nothing when that union is
    // null.
    Rectangle bounds = ChartPainter.unionOf(owner.plotArea.boundsOf(oldValue), owner.plotArea.boundsOf(newValue));
    if (bounds != null) {
      owner.plotArea.repaint(bounds);
    }
  }
}
