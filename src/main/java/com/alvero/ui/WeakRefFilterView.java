package com.alvero.ui;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.dominators.ClassDistribution;

/**
 * Class distribution whose usesBiggestFinder follows the owning tab's includeWeak setting.
 */
class WeakRefFilterView extends ClassDistribution {
  final SnapshotReferenceTab outer;

  WeakRefFilterView(SnapshotReferenceTab outer, HeapSnapshot snapshot, SnapshotObject object, boolean flag) {
    super(snapshot, object, flag);
    this.outer = outer;
  }

  @Override
  protected boolean usesBiggestFinder() {
    // This is the same value the tab passed to the superclass as flag, so the two always agree.
    return this.outer.includeWeak;
  }
}
