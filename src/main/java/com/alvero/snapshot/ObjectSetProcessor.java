/*
 * Splits a set's index range into chunks aligned to 32 and runs one FutureTracker task per chunk,
 * blocking until all of them finish. Subclasses supply a new buffer for each chunk and a callback
 * for each object. A shared volatile flag lets a false result from any worker stop the rest.
 */
package com.alvero.snapshot;

import com.alvero.heap.dominators.FutureTracker;
import com.alvero.heap.dominators.ParallelExecutor;
import com.alvero.heap.model.SnapshotObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Visits the objects of a set in parallel chunks, each chunk collecting into a buffer of its own.
 * Once any object returns false, every worker stops after its current object.
 */
public abstract class ObjectSetProcessor {
  private volatile boolean failed;

  /**
   * Returns the buffers of all chunks, in chunk order.
   */
  @SuppressWarnings("unchecked")
  public final <T> List<T> process(SnapshotObject set) {
    if (set == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The flag is reset here so the same processor can run again after a run that stopped early.
    failed = false;
    int capacity = set.getCapacity();
    // Chunk ends other than the capacity must be multiples of 32, as BitIterator requires.
    int chunkSize = Math.max(32, (capacity / ParallelExecutor.poolSize) & -32);
    List<T> buffers = new ArrayList<>();
    FutureTracker tracker = new FutureTracker();
    // Start is rounded down to a multiple of 32 before chunkSize is added, so every start after
    // the first is aligned.
    for (int start = BitSetMarker.FIRST_INDEX; start < capacity; start = (start & -32) + chunkSize) {
      BitIterator iterator = new BitIterator(set, start, Math.min((start & -32) + chunkSize, capacity));
      Object buffer = createBuffer();
      // Buffers are added in loop order before any task runs, so list order matches chunk order
      // whichever worker finishes first.
      buffers.add((T) buffer);
      tracker.submit(() -> {
        while (!failed && iterator.advance()) {
          if (!processObject(iterator.getCurrent(), buffer)) {
            failed = true;
          }
        }
      });
    }
    // Returning before this would hand out buffers that are still being filled.
    tracker.awaitAll();
    return buffers;
  }

  protected abstract Object createBuffer();

  protected abstract boolean processObject(int objectId, Object buffer);
}
