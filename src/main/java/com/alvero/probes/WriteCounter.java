/*
 * Counts bytes written: update adds positive amounts to an atomic total unless CallbackProxy says
 * to skip the current thread, and getValuesAndResetMinMax reports that total under bytes_sum.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class WriteCounter extends Counter {
  private final AtomicLong myBytesSum = new AtomicLong();

  public WriteCounter(String name) {
    super(name);
  }

  @Override
  public String getType() {
    if ("write" == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return "write";
  }

  @Override
  public HashMap<String, Long> getValuesAndResetMinMax(boolean timeIsFrozen) {
    HashMap<String, Long> values = new HashMap<String, Long>();
    values.put("bytes_sum", myBytesSum.get());
    if (values == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return values;
  }

  public void update(long bytes) {
    // Zero and negative amounts are ignored, so only positive amounts are added.
    if (bytes <= 0) {
      return;
    }
    if (CallbackProxy.getInstance().shouldSkipThread()) {
      return;
    }
    myBytesSum.addAndGet(bytes);
  }
}
