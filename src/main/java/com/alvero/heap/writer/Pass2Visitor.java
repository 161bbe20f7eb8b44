/*
 * Captures one record's decoded values and allocation header so the record can be scanned later,
 * possibly on a worker thread, and reports that allocation to a recorder.
 */
package com.alvero.heap.writer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Pass2Visitor extends RecordWriter {
  public @Nullable SizedVisitor statistics;

  public int count2;
  public int depth;
  public long size;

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
  }

  @Override
  public void writeRef(long time, long size, long count) {
    this.timestamp = time;
    this.address = size;
    this.length = count;
  }

  @Override
  public void writeArray(long time, long size, int count, long steps) {
    this.timestamp = time;
    this.address = size;
    this.length = count;
    this.offset = steps;
  }

  /**
   * A skipped header leaves every field with its previous value; count is 0 whenever startTime is
   * 0, e.g. startTime 0 and endTime 7 give 0.
   */
  void configure(@NotNull HeapRecordHeader header) {
    if (header.skipped) return;
    this.extraData = header.size;
    this.flags = header.serial;

    count2 = header.threadSerial;
    depth = header.stackSerial;
    size = header.objectId;
    count = header.startTime != 0 ? header.endTime : 0;
  }

  @Override
  public void writeTo(@NotNull HeapRecorder recorder, int heapId) {
    // A zero count2, taken from the header's threadSerial, means nothing is recorded.
    if (count2 == 0) return;
    recorder.addAlloc(heapId, depth, count2, size);
  }
}
