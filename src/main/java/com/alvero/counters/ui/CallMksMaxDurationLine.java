/*
 * Plots the largest microsecond call duration held by CallMksStats at each point. As text, it
 * gives the label of the max-call detail counter at the same index.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.StringUtils;

import java.awt.Color;

class CallMksMaxDurationLine extends ProbeTextLine {
  final CallMksStats owner;

  public CallMksMaxDurationLine(CallMksStats callMksStats, SnapshotDatabase snapshotDatabase, SeriesStyle style,
                                Color color, String title, int flags, long timeUnitConvergenceFactor) {
    super(snapshotDatabase, style, color, title, flags, timeUnitConvergenceFactor);
    owner = callMksStats;
  }

  @Override
  protected long computeValue(int pointNum) {
    // maxIndex is asked about the window from pointNum to pointNum + 1. A -1 result plots 0 rather
    // than reading at index -1.
    int index = owner.durationMaxMks.maxIndex(dataSource, pointNum, pointNum + 1);
    return index != -1 ? owner.durationMaxMks.rawValue(index) : 0;
  }

  @Override
  public String formatValue(int pointNum) {
    final String result;
    Counter detailCounter = owner.maxCallDetail;
    if (detailCounter == null) result = "";
    else {
      // Uses the same query as computeValue, so the label and the plotted maximum refer to one
      // sample.
      int index = owner.durationMaxMks.maxIndex(dataSource, pointNum, pointNum + 1);
      result = StringUtils.orEmpty(index != -1 ? detailCounter.label(index) : null);
    }
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
}
