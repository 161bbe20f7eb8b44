/*
 * Adapts the default Java program runner so that module-based, non-remote runs started under the
 * "Profile " executor id launch their JVM with an extra agent option. Per-configuration settings
 * are created as MySettings and edited with MySettingsEditor. patch reads those settings back and
 * refuses the launch when LaunchCheck reports an error. It then resolves the JVM bitness from the
 * JDK path and appends one VM parameter built from the options, the project name and the
 * run-profile name.
 */
package com.alvero.idea13Plugin;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.impl.DefaultJavaProgramRunner;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.alvero.d.LaunchCheck;
import com.alvero.d.RunSettings;
import com.alvero.util.Log;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class MyRunner extends DefaultJavaProgramRunner {
    @NonNls
    private static final String RUNNER_ID = "Profile ";

    @Override
    @NotNull
    public String getRunnerId() {
        return RUNNER_ID;
    }

    @Override
    public boolean canRun(@NotNull @NonNls String executorId, @NotNull RunProfile profile) {
        // Both the executor id and the profile kind must match; a RemoteConfiguration is refused
        // even when it is also a ModuleRunProfile.
        return executorId.equals(RUNNER_ID) && (profile instanceof ModuleRunProfile) && !(profile instanceof RemoteConfiguration);
    }

    @Override
    public MySettings createConfigurationData(ConfigurationInfoProvider settingsProvider) {
        return new MySettings();
    }

    @Override
    public SettingsEditor<MySettings> getSettingsEditor(Executor executor, RunConfiguration configuration) {
        return new MySettingsEditor();
    }

    @Override
    public void patch(@NotNull JavaParameters parameters, @NotNull RunnerSettings runnerSettings, @NotNull RunProfile runProfile, boolean beforeExecution) throws ExecutionException {
        String error = LaunchCheck.findError();
        if (error != null) {
            throw new ExecutionException(error);
        }

        // Expects runnerSettings to be the MySettings instance created by createConfigurationData;
        // the options are rebuilt from its externalized form on every launch.
        RunSettings options = new RunSettings(((MySettings)runnerSettings).myExternalizedOptions);
        // Stays null when the JDK path lookup throws; settle is then called with null.
        String jdkPath = null;
        try {
            jdkPath = parameters.getJdkPath();
        } catch (Exception e) {
            Log.error(e);
        }

        // Failures here are logged and do not stop the launch.
        try {
            com.alvero.d.JdkBitness.settle(options, jdkPath);
        } catch (Exception e) {
            Log.error(e);
        }

        // settle may have failed or been unable to decide above; this check stops the launch
        // rather than letting it go on without a known 32-bit or 64-bit choice.
        if (options.needsBitnessChoice()) {
            throw new ExecutionException("Cannot launch: it's impossible to automatically detect whether a 32-bit or a 64-bit JVM will be used\n" +
                                         "in order to supply appropriate profiler agent version.\n" +
                                         "\n" +
                                         "To solve the problem, explicitly choose the JVM kind in the AlveRo plugin configuration settings.");
        }

        // Falls back to an empty name when the profile is not a RunConfiguration or has no
        // project, so the option builder never receives null for it.
        String project = "";
        if (runProfile instanceof RunConfiguration) {
            Project _project = ((RunConfiguration)runProfile).getProject();
            if (_project != null) {
                project = _project.getName();
            }
        }

        // The complete agent option goes in as a single entry of the VM parameter list and is
        // built with QUOTE_NOTHING.
        parameters.getVMParametersList().add(com.alvero.d.RunAgentOption.build(options, project, runProfile.getName(), com.alvero.d.OptionQuoting.QUOTE_NOTHING));
    }
}
