/*
 * When Ant's Main exits, ends the build event and records the exit code passed in.
 */
package com.alvero.probes.youmonitor;

public final class Ant$Main_exit_Probe {
  public static void onEnter(int exit_code) {
    EventWriter.getInstance().endEvent(Ant.EVENT_ANT_BUILD).append("exitCode", exit_code).flush();
  }
}
