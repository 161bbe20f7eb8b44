/*
 * Trigger action that stops allocation recording through the CallbackProxy singleton whenever it
 * fires, without using the event arguments.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.runtime.CallbackProxy;

public final class StopAllocationRecordingAction extends Action {
  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
    CallbackProxy.getInstance().stopAllocationRecording();
  }
}
