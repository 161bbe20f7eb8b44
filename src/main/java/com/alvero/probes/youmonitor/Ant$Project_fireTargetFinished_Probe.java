/*
 * Ends the target event when an Ant target finishes, together with any throwable.
 */
package com.alvero.probes.youmonitor;

public final class Ant$Project_fireTargetFinished_Probe {
  public static void onExit(Throwable t) {
    EventWriter.getInstance().endEvent(Ant.EVENT_ANT_TARGET, t).flush();
  }
}
