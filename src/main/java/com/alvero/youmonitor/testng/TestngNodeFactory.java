/*
 * Maps the element name testngMethod to TestMethod in two places that must agree: the type table
 * filled by registerTypes, and the instances that create builds from the class and method
 * attributes.
 */
package com.alvero.youmonitor.testng;

import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFactory;

import java.util.HashMap;

/**
 * Builds TestNG events; other names give null.
 */
public class TestngNodeFactory extends EventFactory {
  public static void registerTypes(HashMap<String, Class<? extends Event>> types) {
    types.put("testngMethod", TestMethod.class);
  }

  @Override
  public Event create(String name, Attributes attrs, long timestamp) {
    if ("testngMethod".equals(name)) {
      return new TestMethod(timestamp, attrs.getString("class"), attrs.getString("method"));
    }
    return null;
  }
}
