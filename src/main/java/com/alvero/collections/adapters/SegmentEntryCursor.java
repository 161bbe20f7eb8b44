/*
 * Yields each non-empty bucket slot of a segmented ConcurrentHashMap, using the segment table
 * offset held by the owning adapter.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

// walks the segments and each segment's bucket array from the last index down
class SegmentEntryCursor implements ObjectCursor {
  int currentIndex;
  int bucketIndex;
  int currentBucket;
  int segmentIndex;

  final int segmentCount;
  final HeapSnapshot heap;
  final int segments;
  final ConcurrentHashMapAdapter owner;

  SegmentEntryCursor(ConcurrentHashMapAdapter owner, int segmentCount, HeapSnapshot heap, int segments) {
    this.owner = owner;
    this.segmentCount = segmentCount;
    this.heap = heap;
    this.segments = segments;
    bucketIndex = 0;
    // With bucketIndex at 0, the first advanceInBucket call fails at once, so the first advance
    // moves straight to the last segment.
    segmentIndex = segmentCount;
  }

  boolean advanceInBucket() {
    for (;;) {
      if (--bucketIndex < 0) return false;
      int node = heap.getReference(currentBucket, 1 + bucketIndex);
      if (node != 0) {
        currentIndex = node;
        return true;
      }
    }
  }

  @Override
  public boolean advance() {
    if (advanceInBucket()) return true;
    for (;;) {
      if (--segmentIndex < 0) return false;
      int segment = heap.getReference(segments, 1 + segmentIndex);
      // A null segment, or a segment without a table, is skipped rather than ending the walk.
      if (segment == 0) continue;
      int bucket = heap.getReference(segment, 1 + owner.segmentTableOffset);
      if (bucket == 0) continue;
      currentBucket = bucket;
      // Set to the table length because advanceInBucket decrements before reading; a table of 8
      // slots is read from 7 down to 0.
      bucketIndex = heap.getArrayLength(bucket, 0);
      if (advanceInBucket()) return true;
    }
  }

  @Override
  public int getValue() {
    return currentIndex;
  }
}
