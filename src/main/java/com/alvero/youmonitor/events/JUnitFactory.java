/*
 * Builds JUnit events from a type string and an attribute set. registerClasses maps four type
 * names to event classes, and create hands off to createItem. createItem reads the "class"
 * attribute plus "name" for suites or "method" for tests, @Before and @After, and returns null for
 * any other type. Method names are cut to their leading identifier before use.
 */
package com.alvero.youmonitor.events;

import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFactory;

import java.util.HashMap;

public class JUnitFactory extends EventFactory {
  public static void registerClasses(final HashMap<String, Class<? extends Event>> classes) {
    if (classes == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    classes.put("junitSuite", JUnitSuite.class);
    classes.put("junitTest", JUnitTest.class);
    classes.put("junitBefore", BeforeMethodItem.class);
    classes.put("junitAfter", AfterMethodItem.class);
  }

  public JUnitItem createItem(final String type, final Attributes a, long time) {
    if (type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (a == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Suites keep the raw "name", while the method-based types trim "method", so a value like
    // "testFoo[1]" becomes "testFoo" because '[' is the first non-identifier character.
    if ("junitSuite".equals(type)) {
      final String className = a.getString("class");
      return new JUnitSuite(time, className, a.getString("name"));
    } else if ("junitTest".equals(type)) {
      return new JUnitTest(time, a.getString("class"), extractIdentifier(a.getString("method")));
    } else if ("junitBefore".equals(type)) {
      return new BeforeMethodItem(time, a.getString("class"), extractIdentifier(a.getString("method")));
    } else if ("junitAfter".equals(type)) {
      return new AfterMethodItem(time, a.getString("class"), extractIdentifier(a.getString("method")));
    } else {
      // null signals a type this factory does not handle, and create passes it back unchanged.
      return null;
    }
  }

  // Cuts the value at the first character that cannot be part of a Java identifier
  private static String extractIdentifier(final String value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // If every character qualifies, the whole value is returned; a non-identifier first character
    // gives an empty result, e.g. "(x)" yields "".
    for (int i = 0; i < value.length(); i++) {
      if (!Character.isJavaIdentifierPart(value.charAt(i))) {
        final String s = (value.substring(0, i));
        if (s == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return s;
      }
    }
    if (value == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return value;
  }

  @Override
  public Event create(final String type, final Attributes a, long time) {
    if (type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (a == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return createItem(type, a, time);
  }
}
