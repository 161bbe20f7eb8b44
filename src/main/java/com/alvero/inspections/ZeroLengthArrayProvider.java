package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.IntObjectVisitor;
import java.util.ArrayList;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.CollectionUtils;

/**
 * Finds arrays that have a zero length at any depth level. It groups them by class and keeps
 * groups whose waste reaches the threshold.
 */
final class ZeroLengthArrayProvider implements ChunkProvider {
  private final ChunkEntry[] nodes;

  public ZeroLengthArrayProvider(HeapSnapshot heap, SnapshotObject chunk, int threshold) {
    IntMap<IntArrayValue> userOwnerSetChunks = new IntMap<IntArrayValue>(1000, 1f);

    ProgressCounter progress = ProgressTracker.getCurrent().track(chunk);

    while (progress.advance()) {
      int i = progress.getValue();
      if (heap.isArrayObject(i)) {
        if (containsNullRef(heap, i)) {
          // The grouping key is the array's class id, which getDominator returns. The group's type
          // name is later taken from this key.
          int dominator = heap.getDominator(i);
          IntArrayValue slot = CollectionUtils.getOrCreate(userOwnerSetChunks, dominator, 2);
          slot.add(i);
        }
      }
    }

    final ArrayList<ZeroLengthArray> target = new ArrayList<ZeroLengthArray>();
    userOwnerSetChunks.forEachEntry((IntObjectVisitor<IntArrayValue>) (key, value) -> {
      int[] classes = value.toArray();
      int firstElement = classes[0];
      // every array beyond the first one is wasted
      long wasted = heap.getShallowSize(firstElement) * (classes.length - 1);
      // Groups below the minimum waste are dropped. A group of one array always wastes 0.
      if (wasted >= threshold) {
        target.add(new ZeroLengthArray(heap.getClass(key).getNode().getName(), classes, wasted));
      }
      return true;
    });
    nodes = ChunkEntry.toArray(target);
  }

  private static boolean containsNullRef(HeapSnapshot heap, int element) {
    // Checks each depth from 0 to componentDepth - 1 and returns at the first zero length.
    int segments = heap.getDimensionCount(element);
    for(int i = 0; i < segments; i++) {
      if (heap.getArrayLength(element, i) == 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public ChunkEntry[] getChunks() {
    return nodes;
  }
}
