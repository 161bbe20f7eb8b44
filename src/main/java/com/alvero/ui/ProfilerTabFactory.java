/*
 * Sidebar item that builds a new MemoryPanel from the profiler, the labeled action factory and the
 * refresh button factory on each createContent call. It is also the only item shown here that
 * overrides isDefault, returning true so that it counts as the default entry.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.actions.LabeledActionFactory;
import com.alvero.n.actions.RefreshButtonFactory;
import com.alvero.deadlock.MemoryPanel;
import com.alvero.n.sidebar.NamedItem;

import javax.swing.JComponent;

class ProfilerTabFactory extends NamedItem {
  final SnapshotDatabase profiler;
  final LabeledActionFactory tracker;
  final RefreshButtonFactory handler;
  final HeapObjectsPanel outer;

  public ProfilerTabFactory(HeapObjectsPanel outer, String name, SnapshotDatabase profiler, LabeledActionFactory tracker, RefreshButtonFactory handler) {
    super(name);
    this.outer = outer;
    this.profiler = profiler;
    this.tracker = tracker;
    this.handler = handler;
  }

  @Override
  public JComponent createContent() {
    MemoryPanel panel = new MemoryPanel(this.profiler, this.tracker, this.handler);
    if (panel == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return panel;
    }
  }

  @Override
  public boolean isDefault() {
    // Returns true unconditionally, whatever the profiler's state.
    return true;
  }
}
