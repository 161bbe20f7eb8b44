/*
 * Lists the server kinds a startup script can target, each with a display name and a supported
 * version range kept as plain strings; the constructor rejects null for any of the three.
 */
package com.alvero.config;

public enum ServerType {
  GENERIC("Other Java application", "", ""),
  GERONIMO("Geronimo", "3", "3"),
  GLASSFISH("GlassFish", "2", "5"),
  JBOSS("JBoss", "5", "7.1"),
  JETTY("Jetty", "8", "9.4"),
  JRUN("JRun", "4", "4"),
  RESIN("Resin", "3.1", "4"),
  TOMCAT("Tomcat", "3", "8.5"),
  WEBLOGIC("WebLogic", "9", "12c"),
  WEBSPHERE("WebSphere", "7", "9"),
  WEBSPHERE_LIBERTY("WebSphere Liberty", "8.5", "17.0"),
  WILDFLY("WildFly", "8", "11");

  public final String displayName;
  private final String minVersion;
  private final String maxVersion;

  ServerType(String displayName, String minVersion, String maxVersion) {
    if (displayName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (minVersion == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (maxVersion == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    this.displayName = displayName;
    this.minVersion = minVersion;
    this.maxVersion = maxVersion;
  }

  /**
   * @return e.g. "2 - 5", or only the version when min and max versions are equal
   */
  public String getNameWithVersion(boolean tryEnDash) {
    // Equal bounds collapse to one value: JRUN gives "4", and GENERIC gives its empty string.
    if (minVersion.equals(maxVersion)) {
      String version = minVersion;
      if (version != null) {
        return version;
      }
    } else {
      // With tryEnDash the bounds are joined by an en dash (U+2013) with spaces, e.g. TOMCAT gives
      // "3 – 8.5"; otherwise an ASCII hyphen is used, giving "3 - 8.5".
      String separator = tryEnDash ? " \u2013 " : " - ";
      String full = minVersion + separator + maxVersion;
      if (full != null) {
        return full;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }
}
