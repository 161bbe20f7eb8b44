/*
 * Ends the build event of an Ant sub-build when it finishes, passing any throwable and always
 * recording exit code 0.
 */
package com.alvero.probes.youmonitor;

public final class Ant$Project_fireSubBuildFinished {
  public static void onExit(Throwable t) {
    EventWriter.getInstance().endEvent(Ant.EVENT_ANT_BUILD, t).append("exitCode", 0L).flush();
  }
}
