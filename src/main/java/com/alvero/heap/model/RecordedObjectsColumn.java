/*
 * Counting profile metric whose per-row numbers are appended to values. The collected flag chooses
 * between titles and descriptions for collected objects only and for all recorded objects.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.LongList;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.ui.ValueFormat;

public final class RecordedObjectsColumn extends ProfileMetric {
  private final boolean collected;
  public final LongList values;

  public RecordedObjectsColumn(boolean collected) {
    this.collected = collected;
    this.values = new LongList();
  }

  @Override
  public long valueAt(int i) {
    // Rows past the end of values read as 0, so a shorter list still answers every index.
    return i < values.size() ? values.get(i) : 0L;
  }

  @Override
  public long valueFor(ProfileThread t, int i) {
    // Per-thread values are not supported and always throw.
    throw new UnsupportedOperationException();
  }

  @Override
  public String getValue() {
    if (collected) {
      String result = "GCed Objects";
      if (result != null) {
        return result;
      }
    } else {
      String result = "Recorded Objects";
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public final String getDescription() {
    if (collected) {
      String result = "Number of collected objects for which allocations were recorded";
      if (result != null) {
        return result;
      }
    } else {
      String result = "Number of objects - live or collected - for which allocations were recorded";
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public final boolean isCounting() {
    return true;
  }

  @Override
  public ValueFormat getDisplayMode() {
    // Values are shown unformatted.
    ValueFormat format = ValueFormat.VALUE_AS_IS;
    if (format == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return format;
  }
}
