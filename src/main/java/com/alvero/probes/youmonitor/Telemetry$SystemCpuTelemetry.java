/*
 * Reports system CPU time in milliseconds, with a ratio of 1.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;
import org.jetbrains.annotations.NotNull;

class Telemetry$SystemCpuTelemetry implements Telemetry$MyTelemetry {
  public Telemetry$SystemCpuTelemetry() {}

  @Override
  public @NotNull String getName() {
    return "System CPU";
  }

  @Override
  public @NotNull String getGuid() {
    return "com.alvero.system.cpu";
  }

  @Override
  public long getValue() {
    long valueNs = CallbackProxy.getInstance()
      .getSystemCpuTimeNs();
    // Integer division drops any part below one millisecond: 1,999,999 ns gives 1.
    return valueNs / 1000000;
  }

  @Override
  public long getRatio() {
    return 1;
  }
}
