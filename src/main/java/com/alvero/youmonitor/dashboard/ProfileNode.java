/*
 * Abstract row of the build views. Subclasses supply the start, total duration and label. Unless
 * overridden, the duration equals the total, the id is the node itself and the trend list is
 * empty.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.youmonitor.metrics2.Trend;

import java.util.Collections;
import java.util.List;

/**
 * A row of the build views: an event, or a group of events, with its label, start time and
 * duration.
 */
public abstract class ProfileNode {
  /**
   * Shared zero-length array.
   */
  public static final ProfileNode[] EMPTY = new ProfileNode[0];

  public abstract long getStartTime();

  public abstract long getTotalDuration();

  public long getDuration() {
    return getTotalDuration();
  }

  public abstract String getLabel();

  /** Stays the same for the copies of a node that the views make. */
  public Object getId() {
    return this;
  }

  /** The trends that this node's builds feed; none by default. */
  public List<? extends Trend> getTrends() {
    return Collections.emptyList();
  }
}
