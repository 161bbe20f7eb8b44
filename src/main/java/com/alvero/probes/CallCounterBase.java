/*
 * Accumulates call statistics for one counter: total duration, largest duration with a detail
 * string for that slowest call, and call count, in milliseconds or microseconds depending on the
 * constructor flag. update adds one sample under the instance lock and skips threads the runtime
 * says to ignore. getValuesAndResetMinMax copies the fields under the same lock, clears only the
 * maximum and its detail, and returns them under unit-specific keys. Subclasses supply getDetail,
 * which runs while the lock is held.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

public abstract class CallCounterBase extends Counter {
  private final boolean myIsMeasuredInMilliseconds;
  private long myDurationSum;
  private long myDurationMax;
  private String myMaxCallDetail;
  private long myCount;

  public CallCounterBase(String name, boolean isMeasuredInMilliseconds) {
    super(name);
    myIsMeasuredInMilliseconds = isMeasuredInMilliseconds;
  }

  @NotNull
  @Override
  public final String getType() {
    return myIsMeasuredInMilliseconds ? "call" : "call_mks";
  }

  @NotNull
  @Override
  public HashMap<String, Long> getValuesAndResetMinMax(boolean isFinalMeasurement) {
    long durationSum, durationMax, count;
    String maxCallDetail;
    synchronized(this) {
      durationSum = myDurationSum;
      durationMax = myDurationMax;
      count = myCount;
      maxCallDetail = myMaxCallDetail;

      // Only the maximum and its detail are reset, so sum and count stay cumulative across reports
      // while the maximum is per interval.
      myMaxCallDetail = null;
      myDurationMax = 0;
    }
    HashMap<String, Long> map = new HashMap<String, Long>();
    // A missing detail is reported as 0; otherwise the string is replaced by the ID the runtime
    // assigns to it.
    map.put("max_call_detail", maxCallDetail == null ? 0L : (long)CallbackProxy.getInstance().getStrID(maxCallDetail));
    map.put("count", count);
    map.put(myIsMeasuredInMilliseconds ? "duration_max_ms" : "duration_max_mks", durationMax);
    map.put(myIsMeasuredInMilliseconds ? "duration_sum_ms" : "duration_sum_mks", durationSum);
    return map;
  }

  public void update(long durationMks, @Nullable Object detailObject) {
    if (CallbackProxy.getInstance().shouldSkipThread())
      return;

    synchronized(this) {
      myDurationSum += durationMks;
      // Strictly greater, so a tie keeps the earlier detail; with a max of 5, samples 5 then 7
      // change the detail only at 7.
      if (myDurationMax < durationMks) {
        myDurationMax = durationMks;
        // getDetail is called only for a new maximum, which keeps the work done under the lock
        // small.
        myMaxCallDetail = detailObject != null ? getDetail(detailObject) : null;
      }
      myCount += 1;
    }
  }

  /**
   * Called from within lock
   */
  public abstract String getDetail(@NotNull Object detailObject);
}
