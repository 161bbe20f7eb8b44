/*
 * Reports whether the runtime's phase is 4, and returns false if asking the runtime throws.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

public final class JVM {
  private JVM() {
  }

  public static boolean isLivePhase() {
    try {
      return CallbackProxy.getInstance().getPhase() == 4;
    } catch (Throwable t) {
      return false;
    }
  }
}
