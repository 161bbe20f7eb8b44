/*
 * Trigger action, marked JavaOnly, that starts allocation recording with zero for both numeric
 * arguments and the fixed value 16386.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.runtime.CallbackProxy;

@JavaOnly
public final class StartAllocatedObjectCountingAction extends Action {
  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
    CallbackProxy.getInstance().startAllocationRecording(0, 0, 16386L);
  }
}
