/*
 * Places a repository's builds on a chart's time axis by index: build i sits at i * STEP_MS.
 * Lookups convert between times, indexes and build names. The chart's scale and clock mode are
 * kept as plain settings.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.obfuscator.timeline.ClockMode;
import com.alvero.obfuscator.timeline.TimeScale;
import com.alvero.snapshot.RecordSource;
import com.alvero.youmonitor.log.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The builds of a repository in order, as the records of a trend chart: build i stands at time
 * i * STEP_MS, so the chart's time axis counts builds.
 */
public final class TimelineModel implements RecordSource<Build> {
  /** One major tick of the chart's default scale, so each build gets its own grid line. */
  static final long STEP_MS = 10000;

  private List<Build> items = new ArrayList<>();
  /**
   * Defaults until the chart sets its own scale and clock mode.
   */
  private TimeScale timeline = TimeScale.FIT_TO_WIDTH;
  private ClockMode samples = ClockMode.UPTIME;

  public void setItems(List<Build> items) {
    // The list is copied, so later changes to the caller's list do not move builds on the chart.
    this.items = new ArrayList<>(items);
  }

  public int size() {
    return items.size();
  }

  public int getItemCount() {
    return items.size();
  }

  public Build getItem(int index) {
    return items.get(index);
  }

  public Build getFirst() {
    return items.isEmpty() ? null : items.get(0);
  }

  public Build getLast() {
    return items.isEmpty() ? null : items.get(items.size() - 1);
  }

  /** The index of the build with that name, -1 if none. */
  public int indexOf(String name) {
    // A linear scan; when names repeat, the first build wins.
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getName().equals(name)) return i;
    }
    return -1;
  }

  /** The build nearest to the time, clamped to the first and last. */
  public int indexAt(long time) {
    // Rounds to the nearest build: 24999 gives 2 and 25000 gives 3, and with three builds 70000
    // clamps to 2.
    return (int) Math.max(0, Math.min(items.size() - 1, Math.round((double) time / STEP_MS)));
  }

  public Build getItemAt(long time) {
    // Needs at least one build, because with none indexAt returns 0, which is out of range.
    return items.get(indexAt(time));
  }

  public long getTimeOf(String name) {
    return getStartTime(indexOf(name));
  }

  public long forName(String name) {
    return getTimeOf(name);
  }

  @Override
  public int getCount() {
    return items.isEmpty() ? -1 : 0;
  }

  @Override
  public int getDepth() {
    return items.size() - 1;
  }

  @Override
  public Build getRecord(int index) {
    return items.get(index);
  }

  @Override
  public long getStartTime(int index) {
    // For example, build 3 starts at 30000.
    return index * STEP_MS;
  }

  @Override
  public long getTotalTime() {
    return 0;
  }

  @Override
  public long getTotalCount() {
    return getStartTime(getDepth());
  }

  @Override
  public TimeScale getTimeline() {
    return timeline;
  }

  @Override
  public void setTimeline(TimeScale timeline) {
    this.timeline = timeline;
  }

  @Override
  public ClockMode getSamples() {
    return samples;
  }

  @Override
  public void setSamples(ClockMode samples) {
    this.samples = samples;
  }
}
