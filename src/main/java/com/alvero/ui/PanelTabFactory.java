/*
 * Sidebar item whose content is the telemetry view that MemoryPanel.createTelemetryView builds
 * from the profiler, with null as the second argument. A new view is made on each call, and a null
 * result raises IllegalStateException.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.deadlock.AllocationPanel;
import com.alvero.deadlock.MemoryPanel;
import com.alvero.n.sidebar.NamedItem;

import javax.swing.JComponent;

class PanelTabFactory extends NamedItem {
  final SnapshotDatabase profiler;
  final HeapObjectsPanel outer;

  public PanelTabFactory(HeapObjectsPanel outer, String name, SnapshotDatabase profiler) {
    super(name);
    this.outer = outer;
    this.profiler = profiler;
  }

  @Override
  public JComponent createContent() {
    AllocationPanel panel = MemoryPanel.createTelemetryView(this.profiler, null);
    if (panel == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return panel;
    }
  }
}
