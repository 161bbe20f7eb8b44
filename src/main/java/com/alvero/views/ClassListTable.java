package com.alvero.views;

import com.alvero.heap.model.CacheableKey;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.dominators.ClassDistribution;

import java.util.HashSet;

/**
 * Distribution table that reports its biggest-class candidates back to the owning view.
 */
class ClassListTable extends ClassDistribution {
  final PackageClassListView owner;
  final SnapshotObject objectSet;

  ClassListTable(PackageClassListView owner, HeapSnapshot heap, SnapshotObject objectSet, boolean showPackages, SnapshotObject set) {
    super(heap, objectSet, showPackages);
    this.owner = owner;
    this.objectSet = set;
  }

  @Override
  protected boolean usesBiggestFinder() {
    // The candidate finder runs only in package mode, following the owner's flag.
    return owner.showPackages;
  }

  @Override
  public void onBiggestCandidatesFound(HashSet<CacheableKey> biggestCandidates) {
    // The owner gets the object set, the candidate keys and this table as the distribution to
    // fill.
    owner.collectClasses(objectSet, biggestCandidates, this);
  }
}
