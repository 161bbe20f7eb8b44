/*
 * Trigger action, marked JavaOnly, that stops monitor profiling through the CallbackProxy
 * singleton whenever it fires, ignoring the event arguments.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.runtime.CallbackProxy;

@JavaOnly
public final class StopMonitorProfilingAction extends Action {
  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
    CallbackProxy.getInstance().stopMonitorProfiling();
  }
}
