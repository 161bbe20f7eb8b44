/*
 * Makes runs from sources default to internal mode by setting a system property.
 */
package com.alvero.util;

/**
 * Set-up of a run from sources (Version.isSourceBuild): the internal items and checks are turned
 * on, as if yk.internal=true had been given, unless the property says otherwise.
 */
public final class DevMode {
  private DevMode() {}

  public static void init() {
    // Any value already given, even "false", is kept; only an unset property becomes "true".
    if (System.getProperty("yk.internal") == null) {
      System.setProperty("yk.internal", "true");
    }
  }
}
