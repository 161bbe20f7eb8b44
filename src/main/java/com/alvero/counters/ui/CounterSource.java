package com.alvero.counters.ui;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.AxisLayout;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * A named group of counters read from one snapshot database; subclasses add their charts to the
 * result list in collect.
 */
public abstract class CounterSource {
  @NotNull final String name;
  @NotNull final SnapshotDatabase database;

  public CounterSource(@NotNull SnapshotDatabase database, @NotNull String name) {
    this.database = database;
    this.name = name;
  }

  /**
   * True while the counters have not changed, so the charts have no events; chart panels and
   * groups report it through isEnabled.
   */
  protected abstract boolean isEmpty();

  public abstract void setCounterValue(@NotNull String id, int unit);

  public abstract void collect(@NotNull AxisLayout<SampleBlock> builder, @NotNull ArrayList<ChartPanel> result);
}
