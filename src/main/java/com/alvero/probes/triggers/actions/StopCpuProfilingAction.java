/*
 * Trigger action that stops CPU profiling through CallbackProxy, always passing true to
 * stopCpuProfiling; the event arguments are not used.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.runtime.CallbackProxy;

public final class StopCpuProfilingAction extends Action {
  public StopCpuProfilingAction() {
  }

  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
    CallbackProxy.getInstance().stopCpuProfiling(true);
  }
}
