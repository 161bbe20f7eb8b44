/*
 * Trigger action that starts CPU profiling via startCpuProfilingSafe, passing the fixed value 12
 * and null as its second argument.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.runtime.CallbackProxy;

public final class StartCpuTracingAction extends Action {
  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
    CallbackProxy.getInstance().startCpuProfilingSafe(12L, null);
  }
}
