/*
 * Reports the current process's CPU time in milliseconds, with a ratio of 1.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;
import org.jetbrains.annotations.NotNull;

class Telemetry$ProcessCpuTelemetry implements Telemetry$MyTelemetry {
  public Telemetry$ProcessCpuTelemetry() {}

  @Override
  public @NotNull String getName() {
    return "Process CPU";
  }

  @Override
  public @NotNull String getGuid() {
    return "com.alvero.cpu";
  }

  @Override
  public long getValue() {
    long valueNs = CallbackProxy.getInstance()
      .getProcessCpuTimeNs(false);
    // Integer division drops any part below one millisecond: 2,500,000 ns gives 2.
    return valueNs / 1000000L;
  }

  @Override
  public long getRatio() {
    return 1;
  }
}
