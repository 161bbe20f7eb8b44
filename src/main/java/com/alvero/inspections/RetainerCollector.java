/*
 * Visits each class-to-ids entry of RetainedObjectFinder and writes one RetainerChain per class
 * into the finder's results array, updating progress as it goes.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SizeCalculator;
import com.alvero.ui.ProgressTracker;


class RetainerCollector implements IntObjectVisitor {
  private int index;
  final ProgressTracker progress;
  final IntMap entries;
  final HeapSnapshot snapshot;
  final SizeCalculator pathFinder;
  final RetainedObjectFinder owner;

  RetainerCollector(RetainedObjectFinder owner, ProgressTracker progress, IntMap entries, HeapSnapshot snapshot, SizeCalculator pathFinder) {
    this.owner = owner;
    this.progress = progress;
    this.entries = entries;
    this.snapshot = snapshot;
    this.pathFinder = pathFinder;
  }

  public boolean collect(int index, IntArrayValue values) {
    // The index field is the next output slot, while the parameter of the same name is the class
    // index key. results must already hold entries.size() slots.
    progress.setProgress(this.index, entries.size());
    int[] ids = values.toArray();
    // The retained size is computed over the whole group of ids at once.
    owner.results[this.index++] = new RetainerChain(snapshot.getClass(index).getNode().getName(), ids, pathFinder.getRetainedSize(ids));
    return true;
  }

  @Override
  public boolean execute(int index, Object values) {
    return collect(index, (IntArrayValue) values);
  }
}
