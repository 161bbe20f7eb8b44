/*
 * Profiling is supported only off macOS and ppc64le, on 64-bit machines.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;
import com.alvero.setup.AgentLocator;

public class ServerSupport {
  public static boolean isSupported() {
    return !ProfilerConfig.isMacOs && !ProfilerConfig.isPpc64le && AgentLocator.is64BitMachine();
  }
}
