/*
 * Stand-in for the IntelliJ platform type of the same name (the platform is the IDE that hosts the
 * profiler's plugin, com.alvero.idea13Plugin, and is not served by a registry): compile-only for the
 * plugin, used by the hosts in stubs/java; just the members that the plugin and the hosts call.
 */
package com.intellij.execution.impl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.options.SettingsEditor;

/**
 * Every member is abstract here, whereas the platform's runner is a concrete class that implements
 * them for the Run executor.
 */
public abstract class DefaultJavaProgramRunner {
  public abstract String getRunnerId();

  public abstract boolean canRun(String executorId, RunProfile profile);

  public abstract RunnerSettings createConfigurationData(ConfigurationInfoProvider settingsProvider);

  public abstract SettingsEditor<? extends RunnerSettings> getSettingsEditor(Executor executor, RunConfiguration configuration);

  public abstract void patch(JavaParameters parameters, RunnerSettings runnerSettings, RunProfile runProfile, boolean beforeExecution) throws ExecutionException;
}
