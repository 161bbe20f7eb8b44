/*
 * Stand-in for the IntelliJ platform type of the same name (the platform is the IDE that hosts the
 * profiler's plugin, com.alvero.idea13Plugin, and is not served by a registry): compile-only for the
 * plugin, used by the hosts in stubs/java; just the members that the plugin and the hosts call.
 */
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

public final class JavaParameters {
  private final ParametersList vmParameters = new ParametersList();
  private String jdkPath;

  /** The host's: the home of the JDK that the run starts. */
  public void setJdkPath(String jdkPath) {
    this.jdkPath = jdkPath;
  }

  public String getJdkPath() throws ExecutionException {
    if (jdkPath == null) throw new ExecutionException("No JDK specified");
    return jdkPath;
  }

  public ParametersList getVMParametersList() {
    return vmParameters;
  }
}
