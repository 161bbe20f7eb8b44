/*
 * Starts a task event that carries the task name and the task's raw attribute map. When Ant
 * property expansion changes any attribute values, the event also gets a nested "expanded" object
 * that holds only those changed values.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public final class Ant$Project_fireTaskStarted_Probe {
  public static void onEnter(Object p, Object task) {
    // Param1: instance of org.apache.tools.ant.Project
    // Param2: instance of org.apache.tools.ant.Task

    if (task == null) {
      return;
    }

    EventWriterBase$Event e = EventWriter.getInstance().startEvent(Ant.EVENT_ANT_TASK);
    e.append("name", Assertions.callString(task, "getTaskName"));

    Object wrapper = Assertions.callObject(task, "getWrapper");
    Map attributes = (Map) Assertions.callObject(wrapper, "getAttributeMap");
    // With no attribute map, the event is flushed with the name alone.
    if (attributes == null) {
      e.flush();
      return;
    }
    e.appendMap("attributes", attributes);

    boolean expandedStarted = false;
    // The method is looked up once on the project and reused for every attribute; if it is null,
    // expandProperties returns null and no attribute counts as expanded.
    Method replaceProperties = Ant.getReplacePropertiesMethod(p);
    for (Map.Entry <Object, Object> entry : (Set <Map.Entry <Object, Object>>) attributes.entrySet()) {
      String key = (String) entry.getKey();
      String raw = (String) entry.getValue();
      if (key == null || raw == null) {
        continue;
      }

      String expanded = Ant.expandProperties(p, replaceProperties, raw);
      if (expanded == null || expanded.equals(raw)) {
        continue;
      }

      // "expanded" is opened on the first changed value only, so {dir="${out}", name="x"} with
      // out=build gives expanded {dir:"build"}, and when nothing changes no empty object is
      // written.
      if (!expandedStarted) {
        expandedStarted = true;
        e.beginObject("expanded");
      }
      e.append(key, expanded);
    }
    if (expandedStarted) {
      e.endObject();
    }
    e.flush();
  }
}
