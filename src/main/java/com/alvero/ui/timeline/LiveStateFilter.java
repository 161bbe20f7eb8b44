/*
 * Decides per thread id whether a thread is shown, checking the name, the internal-thread flag,
 * the pattern and the live or finished choice in that order, and stopping at the first check that
 * fails. Liveness scans the block at the database depth on every call.
 */
package com.alvero.ui.timeline;

import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.SystemThreadFilter;

import java.util.regex.Matcher;

/**
 * Which threads the thread views show: those whose name the pattern finds (all without a
 * pattern), JVM and agent internal threads only when asked, and live or finished threads as the
 * thread filter says. A thread is live while the latest telemetry sample lists it.
 */
public final class LiveStateFilter extends SystemThreadFilter {
  private final SnapshotDatabase database;
  private final Matcher matcher;
  private final boolean showInternal;
  private final ThreadFilter filter;

  public LiveStateFilter(SnapshotDatabase database, Matcher matcher, boolean showInternal, ThreadFilter filter) {
    this.database = database;
    this.matcher = matcher;
    this.showInternal = showInternal;
    this.filter = filter;
  }

  public Matcher getMatcher() {
    return matcher;
  }

  public ThreadFilter getFilter() {
    return filter;
  }

  /** Whether the thread with the given id is shown. */
  public boolean includes(int threadId) {
    // A thread with no name is never shown, whatever the filter.
    String name = database.getThreadName(threadId);
    if (name == null) {
      return false;
    }
    if (!showInternal && isSystemThread(name)) {
      return false;
    }
    // The one Matcher is reset for each name, so all calls share its state.
    if (matcher != null && !matcher.reset(name).find()) {
      return false;
    }
    switch (filter) {
      case LIVE:
        return isLive(threadId);
      case FINISHED:
        return !isLive(threadId);
      default:
        return true;
    }
  }

  @Override
  public boolean matchesState(int threadId) {
    return includes(threadId);
  }

  private boolean isLive(int threadId) {
    int depth = database.getDepth();
    // A negative depth or a missing block makes every thread count as finished.
    SampleBlock latest = depth >= 0 ? database.telemetry.get(depth) : null;
    if (latest == null) {
      return false;
    }
    for (CallNode node : latest.nodes) {
      // The node's methodId is compared with the thread id, the same key ThreadStatesModel uses
      // for its rows.
      if (node.methodId == threadId) {
        return true;
      }
    }
    return false;
  }
}
