/*
 * Registers and unregisters probe classes in the running runtime, and sets their activity modes.
 * Every path first checks that dynamic probes are supported. Registering and setting modes treat a
 * non-null string from the runtime as an error message and throw it as a RuntimeException.
 */
package com.alvero.probes;

import com.alvero.runtime.Agent;
import com.alvero.runtime.CallbackProxy;

public final class Probes {
  public static void registerProbes(Class... probeClasses) {
    CallbackProxy.checkDynamicProbesSupported();
    // Classes are sent as bytecode taken from the agent rather than by name.
    String result = CallbackProxy.getInstance().registerProbesByBytecode(Agent.getBytecode(probeClasses), false, false);
    if (result != null)
      throw new RuntimeException(result);
  }

  public static void registerProbes(String... classNames) {
    CallbackProxy.checkDynamicProbesSupported();
    String result = CallbackProxy.getInstance().registerProbesByName(classNames);
    if (result != null)
      throw new RuntimeException(result);
  }

  public static void unregisterProbes(String... classNames) {
    CallbackProxy.checkDynamicProbesSupported();
    // The runtime returns nothing here, so this path has no error message to check.
    CallbackProxy.getInstance().unregisterProbes(classNames);
  }

  public static void unregisterProbes(Class... probeClasses) {
    // Converts the classes to names and delegates, so the support check runs in the String
    // overload.
    String[] classNames = new String[probeClasses.length];
    for (int i = 0; i < probeClasses.length; i++) {
      classNames[i] = probeClasses[i].getName();
    }
    unregisterProbes(classNames);
  }

  public static void setProbeActivityModes(String[] classNames, int[] modes) {
    CallbackProxy.checkDynamicProbesSupported();
    String result = CallbackProxy.getInstance().setProbeActivityModes(classNames, modes);
    if (result != null)
      throw new RuntimeException(result);
  }
}
