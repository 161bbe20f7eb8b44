/*
 * Thread state filter over the snapshot that calls the panel's refresh with true on every filter
 * change. A new time selection passes the same argument.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.ThreadStateFilterPanel;

/**
 * The thread filter of a stack trace panel; any change of it rebuilds the panel.
 */
final class RefreshingThreadFilter extends ThreadStateFilterPanel {
  private final StackTracePanel panel;

  RefreshingThreadFilter(StackTracePanel panel, SnapshotDatabase snapshot) {
    super(snapshot);
    this.panel = panel;
  }

  @Override
  public void onFilterChanged() {
    panel.refresh(true);
  }
}
