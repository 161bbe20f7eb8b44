/*
 * Stand-in for the IntelliJ platform type of the same name (the platform is the IDE that hosts the
 * profiler's plugin, com.alvero.idea13Plugin, and is not served by a registry): compile-only for the
 * plugin, used by the hosts in stubs/java; just the members that the plugin and the hosts call.
 */
package com.intellij.execution.remote;

import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

/** A run configuration that attaches the debugger to a JVM started elsewhere. */
public class RemoteConfiguration implements RunConfiguration, ModuleRunProfile {
  private final Project project;
  private final String name;

  /**
   * Takes the name directly, unlike the platform's class, whose constructor takes the project and
   * a configuration factory.
   */
  public RemoteConfiguration(Project project, String name) {
    this.project = project;
    this.name = name;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public String getName() {
    return name;
  }
}
