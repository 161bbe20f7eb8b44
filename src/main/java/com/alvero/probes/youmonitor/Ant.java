/*
 * Holds the Ant event names, the shared map from an element's configuration wrapper to its
 * captured text, and reflective helpers for Ant's replaceProperties. Probes look the method up
 * once with getReplacePropertiesMethod and pass it to expandProperties, which calls it only when
 * the text contains a '$'.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.WeakKeyMap;

import java.lang.reflect.Method;

public class Ant {

  public static final String EVENT_ANT_BUILD = "antBuild";

  public static final String EVENT_ANT_TARGET = "antTarget";

  public static final String EVENT_ANT_TASK = "antTask";

  /**
   * The addText probe writes entries and the task-finished probe removes them; every access in
   * these probes synchronizes on the map itself.
   */
  final static WeakKeyMap <Object, Ant$TextAndRaw> ourTaskConfig2TextAndRaw = new WeakKeyMap();

  /**
   * getMethod finds only public methods, including inherited ones; when none exists or
   * setAccessible fails, the result is null instead of an exception.
   */
  static Method getReplacePropertiesMethod(Object task) {
    if (task == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    try {
      Method method = task.getClass().getMethod("replaceProperties", String.class);
      method.setAccessible(true);
      return method;
    }
    catch (Throwable e) { /* task might not contain the needed method or it might be inaccessible */
      return null;
    }
  }

  /**
   * Returns null when there is no method, when the text has no '$', or when the call throws;
   * callers read null as "unchanged".
   */
  static String expandProperties(Object task, Method replaceProperties, String text) {
    if (task == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (text == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    if (replaceProperties != null && mayContainProperties(text)) {
      try {
        return (String) replaceProperties.invoke(task, text);
      }
      catch (Throwable e) { /* something goes wrong in ant, we do not much care */
        return null;
      }
    }

    return null;
  }

  /**
   * This is only a cheap pre-check: any '$' passes, so "a$b" still leads to a reflective call even
   * though it holds no ${...} reference.
   */
  private static boolean mayContainProperties(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    return name.indexOf('$') >= 0;
  }
}
