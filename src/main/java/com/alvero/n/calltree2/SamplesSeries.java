/*
 * Counting metric that reports how many in-range telemetry blocks touched each frame, read from
 * the counter map filled by the estimation panel. The thread argument is ignored.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.ui.ValueFormat;

import org.jetbrains.annotations.NotNull;

public final class SamplesSeries extends ProfileMetric {
  private final IntCounterMap samples;

  /**
   * The map is stored as given without a null check, so callers must pass a non-null map.
   */
  public SamplesSeries(IntCounterMap samples) {
    this.samples = samples;
  }

  @Override
  public long valueAt(int methodSTLIndex) {
    // Key 0 holds the number of blocks that touched any frame.
    return samples.get(methodSTLIndex);
  }

  @Override
  public long valueFor(ProfileThread thread, int methodSTLIndex) {
    return valueAt(methodSTLIndex);
  }

  @Override
  @NotNull
  public String getValue() {
    String result = "Samples";
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public final boolean isCounting() {
    return true;
  }

  @Override
  @NotNull public ValueFormat getDisplayMode() {
    ValueFormat result = ValueFormat.VALUE_AS_IS;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  @NotNull
  public final String getDescription() {
    String result = "Number of time points in which corresponding stack trace has been registered";
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
