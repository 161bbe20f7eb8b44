/*
 * Maps the three Ant event names to node classes and builds the matching node from an event's
 * attributes and timestamp; any other name gives null.
 */
package com.alvero.youmonitor.ant;

import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFactory;

import java.util.HashMap;

/**
 * Builds Ant nodes from the "antBuild", "antTarget" and "antTask" events; other names give null.
 */
public class AntNodeFactory extends EventFactory {
  public static void registerTypes(HashMap<String, Class<? extends Event>> types) {
    types.put("antBuild", AntBuildNode.class);
    types.put("antTarget", AntTargetNode.class);
    types.put("antTask", AntTaskNode.class);
  }

  @Override
  public Event create(String name, Attributes attrs, long timestamp) {
    if ("antBuild".equals(name)) {
      // getString returns null for a missing attribute, so a node can hold a null file or name.
      return new AntBuildNode(timestamp, attrs.getString("file"));
    }
    if ("antTarget".equals(name)) {
      return new AntTargetNode(timestamp, attrs.getString("name"), attrs.getString("file"));
    }
    if ("antTask".equals(name)) {
      return new AntTaskNode(timestamp, attrs.getString("name"));
    }
    return null;
  }
}
