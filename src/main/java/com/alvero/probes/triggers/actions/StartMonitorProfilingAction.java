/*
 * Trigger action, marked JavaOnly, that starts monitor profiling through the CallbackProxy
 * singleton each time it fires, ignoring the event arguments.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.runtime.CallbackProxy;

@JavaOnly
public final class StartMonitorProfilingAction extends Action {
  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
    CallbackProxy.getInstance().startMonitorProfiling();
  }
}
