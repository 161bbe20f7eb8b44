/*
 * Registers the type name "teamcityBuild" against TeamCityBuild and builds such events from
 * attribute sets, while any other type name yields null.
 */
package com.alvero.youmonitor.teamcity;

import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFactory;

import java.util.HashMap;

public class TeamCityBuildFactory extends EventFactory<Event> {
  public static void registerTypes(HashMap<String, Class<? extends Event>> map) {
    if (map == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // HashMap.put replaces any class already registered under this name.
    map.put("teamcityBuild", TeamCityBuild.class);
  }

  @Override
  public Event create(String type, Attributes attributes, long time) {
    if (type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (attributes == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if ("teamcityBuild".equals(type)) {
      // Reads "id" as a long and "number" and "url" as strings. If either string comes back null,
      // TeamCityBuild throws IllegalArgumentException.
      return new TeamCityBuild(time, attributes.getLong("id"), attributes.getString("number"), attributes.getString("url"));
    } else {
      return null;
    }
  }
}
