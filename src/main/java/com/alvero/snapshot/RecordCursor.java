/*
 * Walks an IndexedList, stopping only at records whose value exceeds threshold; callers call
 * hasNextAbove, then next to take the record or skip to pass over it.
 */
package com.alvero.snapshot;

import com.alvero.util.IndexedList;

import org.jetbrains.annotations.NotNull;

public final class RecordCursor<R extends IntHolder> {
  private final int threshold;
  private int index;
  private final int lastIndex;
  private final IndexedList<R> source;

  public RecordCursor(IndexedList<R> source, int threshold) {
    this.threshold = threshold;
    this.source = source;
    lastIndex = this.source.size() - 1;
    index = 0;
  }

  public boolean hasNextAbove() {
    // The size is fixed at construction. With threshold 10 and entries null, 5, 12, the index
    // stops at 2.
    while (index <= lastIndex) {
      IntHolder r = this.source.get(index);
      if (r == null) {
        // array index is not in range
      } else if (r.value > threshold) {
        return true;
      }
      index ++;
    }
    return false;
  }

  public @NotNull R next() {
    return this.source.getRequired(index ++);
  }

  public int skip() {
    return index ++;
  }
}
