/*
 * Recorder that stores into a HeapSnapshot2: every batch the base buffers flush goes unchanged to
 * the snapshot's matching method, and object and exclusion lookups are the snapshot's. Deferred
 * references take a separate buffer, which is drained only when full or in logStats.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot2;
import org.jetbrains.annotations.NotNull;

public final class DelegatingRecorder extends HeapRecorder {

  public
  DelegatingRecorder(@NotNull HeapSnapshot2 snapshot1) {
    // The snapshot's limit becomes the id bound that the base add methods enforce.
    super(snapshot1.limit);
    snapshot = snapshot1;
  }

  @Override
  public void logStats() {
    // super flushes and logs the nine base buffers first; each counter is then added to the
    // snapshot and zeroed, so a repeat call adds only new records.
    super.logStats();
    HeapSnapshot2 dst = snapshot;
    dst.arrayCount += arrayCount;
    arrayCount = 0;
    dst.instanceCount += instanceCount;
    instanceCount = 0;
    dst.plainCount += plainCount;
    plainCount = 0;
    dst.totalSize += totalSize;
    totalSize = 0;

    // The deferred buffer is not among those logged, so its pending pairs are pushed to the
    // snapshot here.
    deferred.flush();
  }

  @Override
  public ClassDescriptor getObject(int id) {
    return snapshot.getObject(id);
  }

  @Override
  public boolean isExcluded(int from) {
    return snapshot.isExcluded(from);
  }

  @Override
  public void addDeferredRef(int from, int to) {
    deferred.addPair(from, to);
  }

  @Override
  public void writeArrayLengths(int[] ids, int[] data, int count) {
    snapshot.writeArrayLengths(ids, data, count);
  }

  @Override
  public void writeGenerations(int[] ids, int[] data, int count) {
    snapshot.writeGenerations(ids, data, count);
  }

  @Override
  public void writeCrcs(int[] ids, int[] data, int count) {
    snapshot.writeCrcs(ids, data, count);
  }

  @Override
  public void writeObjectIds(int[] ids, long[] data, int count) {
    snapshot.writeObjectIds(ids, data, count);
  }

  @Override
  public void writePrimitives(int[] ids, long[] data, int count) {
    snapshot.writePrimitives(ids, data, count);
  }

  @Override
  public void writeRefs(int[] ids, int[] data, int[] tags, int count) {
    snapshot.writeRefs(ids, data, tags, count);
  }

  @Override
  public void writeSizes(int[] ids, long[] data, int count) {
    snapshot.writeSizes(ids, data, count);
  }

  @Override
  public void writeAllocs(int[] ids, int[] data, int[] tags, long[] units, int count) {
    snapshot.writeAllocs(ids, data, tags, units, count);
  }

  @Override
  public void writeArraySame(int[] ids, int count) {
    snapshot.writeArraySame(ids, count);
  }

  final HeapSnapshot2 snapshot;
  private final DeferredRefBuffer deferred = new DeferredRefBuffer(this);
}
