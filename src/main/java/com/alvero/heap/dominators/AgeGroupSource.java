/*
 * Wraps one selected age range as a display item. Selecting it marks the matching recorded objects
 * in a given set, using the owning age view's snapshot, settings and context.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.ClassGarbageStats;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;

class AgeGroupSource implements DisplayItem {
  final AgeRange group;
  final AgeViewProvider owner;

  public AgeGroupSource(AgeViewProvider owner, AgeRange group) {
    this.owner = owner;
    this.group = group;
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
    // Passes null in the slot that the class-based source fills with a class; the age range is
    // passed as the group instead.
    ClassGarbageStats.markFilteredObjects(owner.panel.module.getSnapshotInfo(), null,
        owner.panel.settings, owner.panel.context, group, objects);
  }
}
