/*
 * Holds, for one supported NetBeans layout, the relative names that NetBeansInstaller uses to
 * recognize an installation and to decide where plugin files are copied; a null for any argument
 * is rejected.
 */
package com.alvero.ide;

import org.jetbrains.annotations.NotNull;

final class PluginDescriptor {
  /**
   * Directory under the install directory whose ant/nblib folder receives jarName and whose
   * modules are read for dependencies.
   */
  @NotNull
  final String edition;
  /**
   * Directory whose presence under the install directory makes this descriptor a candidate.
   */
  @NotNull
  final String folder;
  @NotNull
  final String descriptorName;
  @NotNull
  final String jarName;
  /**
   * Resolved through AgentLocator.resolveInstallFile to the directory that holds the plugin files.
   */
  @NotNull
  final String pluginSubdir;
  /**
   * Substrings looked for in the text of core.jar; an empty array means the descriptor never
   * matches.
   */
  @NotNull
  final String[] versionMarkers;

  public PluginDescriptor(@NotNull String edition,
                          @NotNull String folder,
                          @NotNull String descriptorName,
                          @NotNull String jarName,
                          @NotNull String pluginSubdir,
                          @NotNull String... versionMarkers) {
    if (edition == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (folder == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (descriptorName == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (jarName == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (pluginSubdir == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    if (versionMarkers == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    this.edition = edition;
    this.folder = folder;
    this.descriptorName = descriptorName;
    this.jarName = jarName;
    this.pluginSubdir = pluginSubdir;
    this.versionMarkers = versionMarkers;
  }
}
