/*
 * Reads a ConcurrentSkipListMap by following its head index to the first base node and handing
 * that node to a ChainCursor. Offsets for the Index and Node classes are found in the heap on the
 * first select call and kept in fields the cursor can read. Size is counted through the heap
 * statistics using this adapter.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

final class SkipListMapAdapter extends FilterStep {
  private final int headOffset;
  private boolean resolved;
  private int indexNodeOffset = NO_INDEX;
  int nextOffset = NO_INDEX;
  int valueOffset = -1;
  int keyOffset = -1;

  public SkipListMapAdapter(ClassDescriptor clazz) {
    if (clazz == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.headOffset = clazz.getFieldOffset("head");
  }

  private void resolveFields(HeapSnapshot heap) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (resolved) return;
    // The flag is set first, so when the classes are missing the lookup is not repeated and the
    // offsets stay at -1.
    resolved = true;
    int indexClass = heap.findClassId("java.util.concurrent.ConcurrentSkipListMap$Index");
    if (indexClass > 0) {
      indexNodeOffset = heap.getClass(indexClass).getFieldOffset("node");
    }
    int nodeClass = heap.findClassId("java.util.concurrent.ConcurrentSkipListMap$Node");
    if (nodeClass > 0) {
      ClassDescriptor clazz = heap.getClass(nodeClass);
      keyOffset = clazz.getFieldOffset("key");
      // Either value or val is accepted, whichever one the Node class declares.
      valueOffset = clazz.findFieldOffset(new String[]{"value", "val"});
      nextOffset = clazz.getFieldOffset("next");
    }
  }

  @Override
  public int getSize(HeapSnapshot heap, int instanceId) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return heap.getStatistics().countReachable(heap, this, instanceId);
  }

  @Override
  public final RangeCursor select(HeapSnapshot heap, int instanceId) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    resolveFields(heap);
    // All five offsets are needed to reach a node and read it, so a single missing field makes the
    // map read as empty.
    if (headOffset < 0 || indexNodeOffset < 0 || nextOffset < 0 || valueOffset < 0 || keyOffset < 0) {
      return EMPTY_NODE_CURSOR;
    }
    int headIndex = heap.getReference(instanceId, 1 + headOffset);
    if (headIndex == 0) return EMPTY_NODE_CURSOR;
    int firstNode = heap.getReference(headIndex, 1 + indexNodeOffset);
    return firstNode == 0? EMPTY_NODE_CURSOR: new ChainCursor(this, firstNode, heap);
  }

  @Override
  public ObjectCursor iterator(HeapSnapshot heap, int instanceId) {
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A RangeCursor result can be returned as an ObjectCursor, so iteration and select share one
    // path.
    return select(heap, instanceId);
  }
}
