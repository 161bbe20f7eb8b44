/*
 * Creates JenkinsBuild events. registerClasses maps the "jenkinsBuild" type name to the class.
 * create builds one from the "number" and "url" attributes and returns null for any other type.
 */
package com.alvero.youmonitor.jenkins;

import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFactory;

import java.util.HashMap;

public class JenkinsBuildFactory extends EventFactory<Event> {
  public static void registerClasses(final HashMap<String, Class<? extends Event>> classes) {
    if (classes == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    classes.put("jenkinsBuild", JenkinsBuild.class);
  }

  @Override
  public Event create(final String type, final Attributes a, long time) {
    if (type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (a == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if ("jenkinsBuild".equals(type)) {
      // The display name starts as "#" plus this number.
      return new JenkinsBuild(time, a.getInt("number"), a.getString("url"));
    } else {
      return null;
    }
  }
}
