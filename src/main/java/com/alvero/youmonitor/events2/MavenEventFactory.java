/*
 * Turns Maven build log elements into event objects. createItem maps an element name and its
 * attributes to one of five Maven event types, and registerClasses maps the same five names to
 * their classes. The two lists have to stay in step, because createItem returns null for any name
 * it does not handle.
 */
package com.alvero.youmonitor.events2;

import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFactory;

import java.util.HashMap;

public class MavenEventFactory extends EventFactory
{
  @Override
  public Event create(String element /*@NotNull*/, Attributes attributes /*@NotNull*/, long timestamp)
  {
    // Returns createItem's result as a plain Event, so an unknown element yields null here as
    // well.
    return createItem(element, attributes, timestamp);
  }

  public MavenEvent createItem(String element /*@NotNull*/,
                               Attributes attributes /*NotNull*/,
                               long timestamp)
  {
    if ("mavenSession".equals(element))
    {
      // A session element becomes MavenSessionEvent; its path falls back to dir.
      return new MavenSessionEvent(timestamp, attributes.get("goals"), attributes.get("dir"), attributes.get("path"));
    }

    if ("mavenProject".equals(element))
    {
      // Attributes are passed in constructor order: name, path, group, artifact, ver.
      return new MavenProjectEvent(timestamp, attributes.get("name"), attributes.get("path"),
        attributes.get("group"), attributes.get("artifact"), attributes.get("ver"));
    }

    if ("mavenMojo".equals(element))
    {
      // Constructor order is plugin, goal, phase, execution id, so the "id" attribute becomes the
      // execution id.
      return new MavenMojoEvent(timestamp, attributes.get("plugin"), attributes.get("goal"),
        attributes.get("phase"), attributes.get("id"));
    }

    if ("mavenFork".equals(element))
    {
      // Fork elements read no attributes and keep only the timestamp.
      return new MavenForkEvent(timestamp);
    }

    if ("mavenForkedProject".equals(element))
    {
      return new MavenForkedProjectEvent(timestamp);
    }

    // Any other element name yields null, which callers have to handle.
    return null;
  }

  /**
   * Puts the five element names into map, replacing any classes already registered under them.
   */
  public static void registerClasses(HashMap<String, Class<? extends Event>> map /*@NotNull*/)
  {
    map.put("mavenSession", MavenSessionEvent.class);
    map.put("mavenProject", MavenProjectEvent.class);
    map.put("mavenMojo", MavenMojoEvent.class);
    map.put("mavenFork", MavenForkEvent.class);
    map.put("mavenForkedProject", MavenForkedProjectEvent.class);
  }
}
