/*
 * Passes the selection model's interval to PerformanceChartsPanel.setRange, turning a cleared
 * interval into (-1, -1) and running the call later on the Swing event queue.
 */
package com.alvero.counters.ui;

import com.alvero.obfuscator.timeline.SelectionListener;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.obfuscator.timeline.TimePoint;

import java.awt.EventQueue;

class TimeRangeListener implements SelectionListener {

  final PerformanceChartsPanel owner;

  public TimeRangeListener(PerformanceChartsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void onIntervalChanged(SelectionModel model, TimeInterval interval, TimeInterval prevInterval, boolean dragging) {
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Events fired while dragging are ignored, so the chart headers are recomputed only for a
    // non-dragging update and not for every intermediate interval.
    if (dragging) {
      return;
    }
    final long minTime;
    final long maxTime;
    if (interval != null) {
      minTime = interval.start;
      maxTime = interval.end;
    } else {
      minTime = -1;
      maxTime = -1;
    }
    // invokeLater runs setRange on the event dispatch thread after the events already queued; the
    // final locals carry the bounds into the Runnable.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        owner.setRange(minTime, maxTime);
      }
    });
  }

  @Override
  public void onHoveredChanged(SelectionModel model, TimePoint prevTime, TimePoint currentTime) {
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The range follows the selected interval alone; hovering leaves it as it is.
  }
}
