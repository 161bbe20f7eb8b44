/*
 * Buffers one batch of records: the main thread appends record bytes to sink and parks each
 * record's visitor in entries, then a worker drains entries in order; reset makes the queue
 * reusable.
 */
package com.alvero.heap.writer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

class JobQueue {
  final ArrayList<Pass2Visitor> entries;
  final ByteArrayReader sink = new ByteArrayReader();
  int writeIndex;
  int readIndex;

  public JobQueue() {
    entries = new ArrayList<>(ParallelPassLoader.MAX_BUFFER_COUNT);
  }

  @NotNull
  public Pass2Visitor swap(@NotNull Pass2Visitor v) {
    if (writeIndex == entries.size()) {
      entries.add(new Pass2Visitor());
    }
    // Hands back the slot's previous visitor, or a fresh one when the list grows, so the caller
    // always keeps a spare visitor.
    return entries.set(writeIndex++, v);
  }

  @Nullable
  public Pass2Visitor next() {
    return readIndex == writeIndex ? null : entries.get(readIndex++);
  }

  public void reset() {
    writeIndex = 0;
    readIndex = 0;
    sink.rewind();
  }

  public long size() {
    return sink.remaining();
  }
}
