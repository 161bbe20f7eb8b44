/*
 * String map of a JSON object. create copies each value as its text, so numbers and booleans
 * become strings, while the constructor keeps the passed map itself.
 */
package com.alvero.youmonitor.attributes;

import com.alvero.youmonitor.Attributes;

import java.util.HashMap;

/**
 * A JSON object of string values, such as the environment or the system properties of a process.
 */
public final class MapAttribute implements Attribute {
  public final HashMap<String, String> map;

  public MapAttribute(HashMap<String, String> map) {
    this.map = map;
  }

  /**
   * The parser's slot is reused, so the values are copied out of it.
   */
  public static MapAttribute create(Attributes attributes) {
    HashMap<String, String> map = new HashMap<>();
    for (String name : attributes.names()) {
      map.put(name, attributes.getString(name));
    }
    return new MapAttribute(map);
  }
}
