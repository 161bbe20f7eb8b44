/*
 * Divides the change of a part counter by the change of a total counter, either for one sample or
 * across a sample range.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.SampleBlock;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import org.jetbrains.annotations.NotNull;

import static com.alvero.util.Asserts.fail;

final class RatioCounter {
  final Counter total;
  final Counter part;

  public RatioCounter(@NotNull Counter total, @NotNull Counter part) {
    this.total = total;
    this.part = part;
  }

  public long ratio(@NotNull SampledRecordSource<SampleBlock> idx, int i) {
    long a = part.deltaAt(idx, i);
    long b = total.deltaAt(idx, i);
    // A zero total yields 0. The cast truncates toward zero, so a part of 3 over a total of 4
    // gives 0, and 7 over 2 gives 3.
    if (b == 0) {
      return 0;
    }
    return (long) (+(double)a / b);
  }

  public long rangeRatio(@NotNull SampledRecordSource<SampleBlock> idx, int from, int to) {
    if (from >= to) {
      fail();
    }
    long a = part.rangeValue(idx, from, to);
    long b = total.rangeValue(idx, from, to);
    if (b == 0) {
      return 0;
    }
    return (long) (+(double)a / b);
  }
}
