/*
 * Base state for a worker: a recorder, an OidIndex, an id array and a fresh Checksum, plus three
 * public counters this class never updates. Subclasses supply the sink, a byte array for a
 * requested size, an optional completion callback and an available count.
 */
package com.alvero.heap.writer;

import com.alvero.util.Checksum;

import java.io.IOException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class Worker {

  /*default*/ final HeapRecorder writer;
  /*default*/ final OidIndex config;
  /*default*/ final Checksum scratch;
  /*default*/ final int[] ids;

  public int pendingCount;
  public int bytesWritten;
  public int flushCount;

  public
  Worker(@NotNull HeapRecorder writer1, @NotNull OidIndex config1, @NotNull int[] ids1) {
    // Each null argument is rejected with IllegalArgumentException naming its position, before any
    // field is set.
    if (writer1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (config1 == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (ids1 == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    scratch = new Checksum();
    config = config1;
    writer = writer1;
    ids = ids1;
  }

  public abstract
  @NotNull
  SnapshotSink getSink();

  public abstract byte[] ensureBuffer(int size) throws IOException;

  public abstract
  @Nullable
  Runnable getCompletion();

  public abstract int getAvailable();

}
