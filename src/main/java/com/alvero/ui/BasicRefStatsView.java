package com.alvero.ui;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.dominators.ClassDistribution;

/**
 * Class distribution whose usesBiggestFinder is fixed at false, unlike
 * SnapshotReferenceTab.WeakRefFilterView, which follows its tab.
 */
final class BasicRefStatsView extends ClassDistribution {
  BasicRefStatsView(HeapSnapshot snapshot, SnapshotObject object, boolean flag) {
    super(snapshot, object, flag);
  }

  @Override
  protected boolean usesBiggestFinder() {
    return false;
  }
}
