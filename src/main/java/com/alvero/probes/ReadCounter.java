/*
 * Keeps a running total of bytes read in an atomic long, so updates need no lock. update ignores
 * non-positive amounts and threads the runtime says to skip. getValuesAndResetMinMax reports the
 * total as "bytes_sum" without resetting it, because this counter has no minimum or maximum.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ReadCounter extends Counter {
  private final AtomicLong myBytesSum = new AtomicLong();

  public ReadCounter(String name) {
    super(name);
  }

  @NotNull
  @Override
  public String getType() {
    return "read";
  }

  @NotNull
  @Override
  public HashMap<String, Long> getValuesAndResetMinMax(boolean isFinalMeasurement) {
    HashMap<String, Long> map = new HashMap<String, Long>();
    long val = myBytesSum.get();
    map.put("bytes_sum", val);
    return map;
  }

  public void update(long bytes) {
    // Zero or negative byte counts leave the total unchanged.
    if (bytes <= 0)
      return;
    if (CallbackProxy.getInstance().shouldSkipThread())
      return;
    myBytesSum.addAndGet(bytes);
  }
}
