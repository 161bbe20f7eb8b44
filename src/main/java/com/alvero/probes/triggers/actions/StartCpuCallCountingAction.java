/*
 * Trigger action, marked JavaOnly, that starts CPU profiling through startCpuProfilingSafe with
 * the fixed value 4100 and a null second argument.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.runtime.CallbackProxy;

@JavaOnly
public final class StartCpuCallCountingAction extends Action {
  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
    CallbackProxy.getInstance().startCpuProfilingSafe(4100L, null);
  }
}
