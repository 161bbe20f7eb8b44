/*
 * Sidebar item whose content is the allocated-objects call tree that
 * MemoryPanel.createAllocatedObjectsView builds from the profiler. A new tree is made on each
 * call, and a null result raises IllegalStateException.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.calltree.CallTreePanel;
import com.alvero.deadlock.MemoryPanel;
import com.alvero.n.sidebar.NamedItem;

import javax.swing.JComponent;

class TreeTabFactory extends NamedItem {
  final SnapshotDatabase profiler;
  final HeapObjectsPanel outer;

  public TreeTabFactory(HeapObjectsPanel outer, String name, SnapshotDatabase profiler) {
    super(name);
    this.outer = outer;
    this.profiler = profiler;
  }

  @Override
  public JComponent createContent() {
    CallTreePanel panel = MemoryPanel.createAllocatedObjectsView(this.profiler);
    if (panel == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return panel;
    }
  }
}
