/*
 * Time ruler for a chart's record panel; it rebuilds its formatter from the builder's records
 * whenever they change. It listens only while displayed: addNotify registers the listener after
 * the parent setup, and removeNotify unregisters it before the parent teardown.
 */
package com.alvero.chart.series;

import com.alvero.snapshot.RecordListener;
import com.alvero.deadlock.GraphUtils;
import com.alvero.deadlock.TimeRuler;
import com.alvero.obfuscator.timeline.TimeModel;

class DataPanel extends TimeRuler {
  private final RecordListener listener2 = new DataListener(this);

  final ChartBuilder builder;

  DataPanel(ChartBuilder builder, TimeModel scale) {
    super(scale);
    this.builder = builder;
  }

  final void refreshData() {
    setFormatter(GraphUtils.createFormatter(this.builder.records, this));
  }

  @Override
  public void addNotify() {
    super.addNotify();
    this.builder.records.addListener(listener2);
  }

  @Override
  public void removeNotify() {
    this.builder.records.removeListener(listener2);
    super.removeNotify();
  }
}
