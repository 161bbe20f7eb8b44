/*
 * Finds the entries of a ConcurrentHashMap instance in either of two layouts: a segments array
 * whose segments each hold a bucket table, or a single table with a nextTable used during resize.
 * Offsets for the Segment, TreeBin and ForwardingNode classes are looked up lazily from the heap
 * on the first openCursor call. They are kept in fields that SegmentEntryCursor and
 * TableEntryCursor read, so openCursor must run resolveOffsets before either cursor is built.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

final class ConcurrentHashMapAdapter extends PathStep {
  private final int segmentsOffset;
  int segmentTableOffset = NO_INDEX;
  private final int tableOffset;
  private final int nextTableOffset;
  int treeBinClass = 0;
  int treeBinFirstOffset = NO_INDEX;
  int forwardingNodeClass = 0;
  private int forwardingNextTableOffset = NO_INDEX;
  private boolean resolved;

  public ConcurrentHashMapAdapter(ClassDescriptor clazz) {
    if (clazz == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.segmentsOffset = clazz.getFieldOffset("segments");
    this.tableOffset = clazz.getFieldOffset("table");
    this.nextTableOffset = clazz.getFieldOffset("nextTable");
  }

  @Override
  public boolean matchesEmpty() {
    return true;
  }

  // segmented layout uses the segment table; otherwise tree bins and forwarding nodes are resolved
  private void resolveOffsets(HeapSnapshot heap) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (resolved) return;
    // The flag is set before the lookups, so a heap that lacks the helper classes is searched only
    // once per adapter instance.
    resolved = true;
    // A non-negative segments offset selects the segmented layout; the tree bin and forwarding
    // node ids then stay 0.
    if (segmentsOffset >= 0) {
      int clazz = heap.findClassId("java.util.concurrent.ConcurrentHashMap$Segment");
      if (clazz > 0) {
        segmentTableOffset = heap.getClass(clazz).getFieldOffset("table");
      }
    } else {
      treeBinClass = heap.findClassId("java.util.concurrent.ConcurrentHashMap$TreeBin");
      if (treeBinClass > 0) {
        treeBinFirstOffset = heap.getClass(treeBinClass).getFieldOffset("first");
      }
      forwardingNodeClass = heap.findClassId("java.util.concurrent.ConcurrentHashMap$ForwardingNode");
      if (forwardingNodeClass > 0) {
        forwardingNextTableOffset = heap.getClass(forwardingNodeClass).getFieldOffset("nextTable");
      }
    }
  }

  @Override
  public int getSize(HeapSnapshot heap, int instanceId) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Counts by walking the instance with this adapter through the snapshot statistics, rather
    // than by reading a count field.
    return heap.getStatistics().countReachable(heap, this, instanceId);
  }

  @Override
  public ObjectCursor openCursor(HeapSnapshot heap, int instanceId) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    resolveOffsets(heap);
    if (segmentsOffset < 0) return iteratorForTable(heap, instanceId);
    // Without the table offset of the Segment class no bucket array can be read, so the map is
    // reported empty.
    if (segmentTableOffset < 0) return EMPTY_CURSOR;
    int groups = heap.getReference(instanceId, 1 + segmentsOffset);
    if (groups == 0) return EMPTY_CURSOR;
    int segmentCount = heap.getArrayLength(groups, 0);
    if (segmentCount == 0) return EMPTY_CURSOR;
    // Example: a segments array of length 16 gives a cursor that visits segments 15 down to 0.
    return new SegmentEntryCursor(this, segmentCount, heap, groups);
  }

  private ObjectCursor iteratorForTable(HeapSnapshot heap, int instanceId) {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Both table offsets are required. A heap lacking the ForwardingNode class has no resize in
    // progress, so only the table is read.
    if (tableOffset < 0 || nextTableOffset < 0) return EMPTY_CURSOR;
    // prefers the table being resized into, if any
    int array = heap.getReference(instanceId, 1 + nextTableOffset);
    if (array == 0) array = heap.getReference(instanceId, 1 + tableOffset);
    if (array == 0) return EMPTY_CURSOR;
    // The length becomes the cursor start. TableEntryCursor decrements before reading, so a table
    // of 16 slots is read from index 15 down to 0.
    int count = heap.getArrayLength(array, 0);
    if (count == 0) return EMPTY_CURSOR;
    return new TableEntryCursor(this, count, heap, array);
  }
}
