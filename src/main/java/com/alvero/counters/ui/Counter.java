/*
 * Reads one telemetry counter from the snapshot database through a pair of string ids built from
 * the counter id. Values are addressed either by raw record index or by sample index, which
 * valueAt maps to a record through the SampledRecordSource; deltas, range differences and the
 * maximum are all built on these reads.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.SampleBlock;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import org.jetbrains.annotations.NotNull;

import static com.alvero.util.Asserts.fail;

public class Counter {
  @NotNull final CounterSource source;
  private final int loId;
  private final int hiId;

  public Counter(CounterSource source, int id) {
    this.source = source;
    loId = source.database.getOrAddStringId("tele.counter.value.lo." + id, false);
    hiId = source.database.getOrAddStringId("tele.counter.value.hi." + id, false);
  }

  public long valueAt(@NotNull SampledRecordSource<SampleBlock> idx, int i) {
    if (i < 0) {
      fail();
    }
    int recordIndex = idx.getRecordIndex(i);
    return rawValue(recordIndex);
  }

  public long rawValue(int i) {
    return source.database.getPairedTelemetry(i, loId, hiId);
  }

  public long deltaAt(@NotNull SampledRecordSource<SampleBlock> idx, int i) {
    if (i < 0) {
      fail();
    }
    // Sample 0 has no predecessor, so its delta is 0.
    return i == 0 ? 0 : valueAt(idx, i) - valueAt(idx, i - 1);
  }

  public long rangeValue(@NotNull SampledRecordSource<SampleBlock> r, int from, int to) {
    if (from >= to) {
      fail();
    }
    if (from < 0) {
      fail();
    }
    // The range [from, to) runs from sample from to the last sample to - 1, so from 2 and to 5
    // gives the value at 4 minus the value at 2.
    return valueAt(r, to - 1) - valueAt(r, from);
  }
  
  public int maxIndex(@NotNull SampledRecordSource<SampleBlock> r, int from, int toExclusive) {
    if (from >= toExclusive) {
      fail();
    }
    if (from < 0) {
      fail();
    }
    long max = Long.MIN_VALUE;
    int index = -1;
    // Scans raw records rather than samples, starting after the record of sample from - 1 so
    // records folded into sample from are included; with samples mapped 0 to 0, 1 to 4 and 2 to 9,
    // from 1 to 3 scans records 1 to 9. It returns a raw record index, the first one on ties, or
    // -1 if nothing was scanned.
    int start = from == 0 ? r.getRecordIndex(from) : r.getRecordIndex(from - 1) + 1;
    int end = r.getRecordIndex(toExclusive - 1) + 1;
    for (int i = start; i < end; i++) {
      long val = rawValue(i);
      if (max < val) {
        max = val;
        index = i;
      }
    }
    return index;
  }

  public String label(int i) {
    // The raw value of record i is used as a string id in the database.
    int id = (int)rawValue(i);
    return source.database.getStringById(id);
  }

  public boolean endsEqual() {
    int i = source.database.getCount();
    if (i == -1) return true;
    int j = source.database.getDepth();
    if (j == -1) return true;
    return rawValue(j) == rawValue(i);
  }
}
