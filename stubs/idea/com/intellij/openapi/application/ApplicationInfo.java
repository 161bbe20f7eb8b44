/*
 * Stand-in for the IntelliJ platform type of the same name (the platform is the IDE that hosts the
 * profiler's plugin, com.alvero.idea13Plugin, and is not served by a registry): compile-only for the
 * plugin, used by the hosts in stubs/java; just the members that the plugin and the hosts call.
 */
package com.intellij.openapi.application;

public final class ApplicationInfo {
  private static ApplicationInfo instance;
  private final String fullVersion;

  /** The host's: the running IDE and its version. */
  public ApplicationInfo(String fullVersion) {
    this.fullVersion = fullVersion;
    instance = this;
  }

  /**
   * Null until a host constructs one; the platform's always gives the running IDE's.
   */
  public static ApplicationInfo getInstance() {
    return instance;
  }

  public String getFullVersion() {
    return fullVersion;
  }
}
