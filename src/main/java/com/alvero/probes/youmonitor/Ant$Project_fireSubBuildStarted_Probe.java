/*
 * Starts a build event for an Ant sub-build. The file is taken from the project's "ant.file" user
 * property through a reflective getUserProperty call.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.ReflectionUtil;
import com.alvero.util.StringUtils;

public final class Ant$Project_fireSubBuildStarted_Probe {
  public static void onEnter(Object p) {
    // Param1: org.apache.tools.ant.Project

    String build_file = (String) ReflectionUtil.callMethod1(
      p.getClass(),
      p,
      "getUserProperty:(Ljava/lang/String;)Ljava/lang/String;",
      "ant.file",
      null
    );

    // A missing property is written as an empty file name rather than null.
    EventWriter.getInstance().startEvent(Ant.EVENT_ANT_BUILD)
      .append("file", StringUtils.nullToEmpty(build_file))
      .flush();
  }
}
