/*
 * Display item for one class's existing objects. Its selection step asks ClassGarbageStats to mark
 * objects for that class in a given set, passing along the garbage panel's snapshot info, garbage
 * stats, options and settings, which it reaches through the selection provider.
 */
package com.alvero.heap.dominators;

import com.alvero.deobfuscator.ClassName;
import com.alvero.heap.model.ClassGarbageStats;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;

class ExistingObjectsSource implements DisplayItem {
  final ClassName snapshot;
  final GarbageSelectionProvider view;

  public ExistingObjectsSource(GarbageSelectionProvider view, ClassName snapshot) {
    this.view = view;
    this.snapshot = snapshot;
  }

  @Override
  public String getName() {
    return "Existing objects";
  }

  @Override
  public String getDescription() {
    return "Existing objects";
  }

  @Override
  public void setSelection(SnapshotObject objects) {
    if (objects == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    ClassGarbageStats.markFilteredObjects(view.panel.snapshotInfo.getSnapshotInfo(), snapshot,
        view.panel.garbageStats, view.panel.garbageOptions, view.panel.settings, objects);
  }
}
