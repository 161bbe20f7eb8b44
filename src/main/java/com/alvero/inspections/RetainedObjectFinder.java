/*
 * Finds objects kept by the this$ back references of inner classes and groups them into one chunk
 * per class, all within the constructor. Four passes that report progress narrow the candidates.
 * The first screens the view set by flags, and the result is intersected with the unreachable set.
 * The second removes any candidate that an unreachable-set object references other than through a
 * this$ field. The third groups the survivors by class, and the last has RetainerCollector turn
 * each group into a RetainerChain.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SizeCalculator;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.CollectionUtils;


final class RetainedObjectFinder implements ChunkProvider {
  final ChunkEntry[] results;

  public RetainedObjectFinder(HeapSnapshot snapshot, SnapshotObject viewSet) {
    IntMap entries = new IntMap<>();
    ProgressTracker progress = ProgressTracker.getCurrent();

    SnapshotObject candidates = snapshot.newObjectSet();

    progress.pushRange(0, 9);
    try {
      ProgressCounter counter = progress.createCounter(viewSet);
      while (counter.advance()) {
        int objectId = counter.getValue();
        // Only objects whose raw flags read as 0 stay candidates.
        if (snapshot.getRawFlags(objectId, true) == 0) {
          candidates.set(objectId);
        }
      }
    } finally {
      progress.popRange();
    }

    SnapshotObject stopers = snapshot.getUnreachable();
    // After this, every candidate is also a member of the set the next pass walks.
    candidates.intersect(stopers);

    progress.pushRange(10, 79);
    try {
      ProgressCounter counter = progress.createCounter(stopers);
      while (counter.advance()) {
        int objectId = counter.getValue();
        ClassDescriptor objectClass = snapshot.getClassOfObject(objectId);
        int refCount = snapshot.getRefCount(objectId);
        for (int i = 0; i < refCount; i++) {
          int refId = snapshot.getReference(objectId, i);
          if (refId != 0 && candidates.get(refId)) {
            // a synthetic back reference of an inner class does not count as a retaining reference
            if (!(i >= 1 && objectClass.getFieldName(i - 1).startsWith("this$"))) {
              candidates.clear(refId);
            }
          }
        }
      }
    } finally {
      progress.popRange();
    }

    progress.pushRange(80, 85);
    try {
      for (BitIterator i = candidates.iterator(); i.advance(); ) {
        int objectId = i.getCurrent();
        // Survivors are grouped by class: getDominator gives the object's class id, which
        // RetainerCollector reads as a class index.
        CollectionUtils.getOrCreate(entries, snapshot.getDominator(objectId)).add(objectId);
      } // for
    } finally {
      progress.popRange();
    }

    progress.pushRange(86, 99);
    try {
      // Sized to the number of classes; RetainerCollector fills one slot per class in forEachEntry
      // order.
      results = new ChunkEntry[entries.size()];
      SizeCalculator pathFinder = snapshot.getDominatorComputer();
      entries.forEachEntry(new RetainerCollector(this, progress, entries, snapshot, pathFinder));
    } finally {
      progress.popRange();
    }
  }

  @Override
  public ChunkEntry[] getChunks() {
    return results;
  }
}
