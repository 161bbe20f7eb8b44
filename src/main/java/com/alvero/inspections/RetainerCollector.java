package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SizeCalculator;
import com.alvero.ui.ProgressTracker;

import a.a.ap;
import a.a.au;
import a.a.r;

class RetainerCollector implements au {
  private int index;
  final ProgressTracker progress;
  final ap entries;
  final HeapSnapshot snapshot;
  final SizeCalculator pathFinder;
  final RetainedObjectFinder owner;

  RetainerCollector(RetainedObjectFinder owner, ProgressTracker progress, ap entries, HeapSnapshot snapshot, SizeCalculator pathFinder) {
    this.owner = owner;
    this.progress = progress;
    this.entries = entries;
    this.snapshot = snapshot;
    this.pathFinder = pathFinder;
  }

  /**
   * The parameter index is the group key, used as a class index. The field index is the next free
   * slot in owner.results.
   */
  public boolean collect(int index, r values) {
    progress.setProgress(this.index, entries.b());
    int[] ids = values.i();
    // The chunk size is the combined size that pathFinder reports for all ids of the group.
    owner.results[this.index++] = new RetainerChain(snapshot.getClass(index).getNode().getChain(), ids, pathFinder.getSize(ids));
    return true;
  }

  @Override
  public boolean execute(int index, Object values) {
    return collect(index, (r) values);
  }
}
