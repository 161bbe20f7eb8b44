/*
 * A timed column whose value is computed instead of read from the event store. Each value is the
 * time recorded for the event in the supplied map minus the event's start time.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.IntLongMap;

public final class LifeTimeProbe extends TimedProbe {
  private final IntLongMap eventTimes;
  
  public LifeTimeProbe(final EventTable owner, final IntLongMap eventTimes) {
    super(owner, -1, "__life_time_ns");
    this.eventTimes = eventTimes;
  }

  @Override
  public String getName() {
    final String result = "Life Time (ms)";
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public String getDescription() {
    return
      "Event life time is the time span between\n" +
      "\u2022 event start time\n" +
      "...and one of the following points, whichever comes last:\n" +
      "\u2022 event end time\n" +
      "\u2022 latest end time of dependent events, recursively";
  }

  @Override
  public boolean isGroup() {
    return true;
  }

  @Override
  public long getValue(final int eventIndex) {
    // Negative spans are clamped: a map time of 80 with start 100 gives 0, while 150 gives 50.
    return Math.max(eventTimes.get(eventIndex) - owner.getStartTime(eventIndex), 0);
  }
}
