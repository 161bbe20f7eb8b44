/*
 * After Ant's Main has parsed its arguments, starts the build event and records the build file,
 * which is read reflectively from Main's buildFile field.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class Ant$Main_processArgs_Probe {
  public static void onReturn(Object main) {
    // param 1 - instance of org.apache.tools.ant.Main

    EventWriter event_writer = EventWriter.getInstance();
    String buildFile = Assertions.asString(Assertions.getField(main, "buildFile"));
    event_writer.startEvent(Ant.EVENT_ANT_BUILD).append("file", buildFile).flush();
  }
}
