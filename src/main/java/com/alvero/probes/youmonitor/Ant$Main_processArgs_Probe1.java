/*
 * When argument processing throws, attaches the throwable to the build event; a normal return,
 * seen as a null t, writes nothing.
 */
package com.alvero.probes.youmonitor;

public final class Ant$Main_processArgs_Probe1 {
  public static void onExit(Throwable t) {
    if (t == null) {
      return;
    }

    EventWriter.getInstance().modifyEvent(Ant.EVENT_ANT_BUILD, t).flush();
  }
}
