/*
 * Starts a target event that holds the target's name and the file name of its location.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.ReflectionUtil;
import com.alvero.util.Assertions;

public final class Ant$Project_fireTargetStarted_Probe {
  public static void onEnter(Object p) {
    EventWriter writer = EventWriter.getInstance();

    Object location = ReflectionUtil.getFieldValue(p, "location:Lorg/apache/tools/ant/Location;");
    // A null location field leaves the file value null, and getFileName is not called.
    String location_file_name = location == null ? null : ReflectionUtil.callMethod0String(location, "getFileName");

    writer.startEvent(Ant.EVENT_ANT_TARGET)
      .append("name", Assertions.callString(p, "getName"))
      .append("file", location_file_name)
      .flush();
  }
}
