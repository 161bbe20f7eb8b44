/*
 * Stores record values like Pass2Visitor but also passes plain and reference values to the owning
 * loader's CompressedRefDetector, and never reports allocations.
 */
package com.alvero.heap.writer;

import org.jetbrains.annotations.NotNull;

class StatisticsVisitor extends RecordWriter {
  final StatisticsPassLoader owner;

  StatisticsVisitor(@NotNull StatisticsPassLoader owner) {
    this.owner = owner;
  }

  @Override
  public void writeInstance(long time, long size, int serial, long steps) {
    this.timestamp = time;
    this.length = size;
    this.kind = serial;
    this.offset = steps;
  }

  @Override
  public void writePlain(long time, long size, int kind, long steps) {
    this.timestamp = time;
    this.address = size;
    this.tag = kind;
    this.offset = steps;
    // Plain values are checked with a count of 0, while writeRef passes its real count.
    owner.statistics.checkRange(time, 0L);
  }

  @Override
  public void writeRef(long time, long size, long count) {
    this.timestamp = time;
    this.address = size;
    this.length = count;
    owner.statistics.checkRange(time, count);
  }

  @Override
  public void writeArray(long time, long size, int count, long steps) {
    this.timestamp = time;
    this.address = size;
    this.length = count;
    this.offset = steps;
  }

  /**
   * Left empty so the statistics pass records no allocations.
   */
  @Override
  public void writeTo(@NotNull HeapRecorder recorder, int heapId) {
  }
}
