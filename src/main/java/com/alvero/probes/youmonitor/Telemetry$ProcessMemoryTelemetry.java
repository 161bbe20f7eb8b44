/*
 * Reports the process's physical memory usage divided by 1024, with a ratio of 1024, and passes -1
 * through unchanged.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;
import org.jetbrains.annotations.NotNull;

class Telemetry$ProcessMemoryTelemetry implements Telemetry$MyTelemetry {
  public Telemetry$ProcessMemoryTelemetry() {}

  @Override
  public @NotNull String getName() {
    return "Process Memory";
  }

  @Override
  public @NotNull String getGuid() {
    return "com.alvero.memory";
  }

  @Override
  public long getValue() {
    long processMemoryUsage = CallbackProxy
      .getInstance()
      .getProcessPhysicalMemoryUsage();
    // Needed because -1 / 1024 is 0 in Java integer division, which would hide the -1 result.
    if (processMemoryUsage == -1) {
      return -1;
    }
    return processMemoryUsage / 1024L;
  }

  @Override
  public long getRatio() {
    return 1024L;
  }
}
