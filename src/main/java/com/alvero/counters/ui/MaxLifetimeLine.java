/*
 * Plots the largest age among resources still open at each point. As text, it gives the
 * remain-opened detail label at the index of that maximum.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.SeriesStyle;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.StringUtils;

import java.awt.Color;

class MaxLifetimeLine extends ProbeTextLine {
  final DisposableResourceStats owner;

  public MaxLifetimeLine(DisposableResourceStats disposableResourceStats, SnapshotDatabase snapshotDatabase,
                         SeriesStyle style, Color color, String title, int flags, long timeUnitConvergenceFactor) {
    super(snapshotDatabase, style, color, title, flags, timeUnitConvergenceFactor);
    owner = disposableResourceStats;
  }

  @Override
  protected long computeValue(int pointNum) {
    // A -1 index plots 0 rather than reading a raw value at -1.
    int index = owner.remainOpenedMaxAge.maxIndex(dataSource, pointNum, pointNum + 1);
    return index != -1 ? owner.remainOpenedMaxAge.rawValue(index) : 0;
  }

  @Override
  public String formatValue(int pointNum) {
    int index = owner.remainOpenedMaxAge.maxIndex(dataSource, pointNum, pointNum + 1);
    // remainOpenedMaxAgeDetail has no null test here, so it must be announced whenever maxIndex
    // finds an index.
    final String result = StringUtils.orEmpty(index != -1 ? owner.remainOpenedMaxAgeDetail.label(index) : null);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
}
