/*
 * Serves per-event summed times, filled into an IntLongMap elsewhere, as a grouped long column of
 * an event table that owns no cells in the store.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.IntLongMap;

/**
 * Summed time of an event: its own duration plus the durations of its dependent events, as the
 * aggregator's IndexInitializer adds them up per row.
 */
public final class AggregateTimeColumn extends TimedProbe {
  private final IntLongMap times;

  public AggregateTimeColumn(final EventTable owner, final IntLongMap times) {
    // Index -1: getValue is overridden and never reads the store column.
    super(owner, -1, "__total_time_ns");
    this.times = times;
  }

  @Override
  public String getName() {
    return "Total Time (ms)";
  }

  @Override
  public String getDescription() {
    return "Total time is the sum of\n\u2022 the event's own time\n\u2022 own times of dependent events, recursively";
  }

  @Override
  public boolean isGroup() {
    return true;
  }

  @Override
  public long getValue(final int eventIndex) {
    // Keyed by the event index passed in; the map is the one handed to the constructor, so values
    // put into it later are seen here.
    return times.get(eventIndex);
  }
}
