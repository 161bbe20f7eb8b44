/*
 * Builds the option text by adding session and project entries to the run's agent options and
 * joining them with the agent path from the integration settings.
 */
package com.alvero.d;

import com.alvero.ide.IdeConfig;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.Bitness;

/**
 * The agent's JVM option for a run that the IDE starts: the agent of the integration's settings
 * for the run's bitness, with the run's options, the run configuration's name as the session name
 * and the project's name, which the profiler sends back to the IDE when it opens a source.
 */
public final class RunAgentOption {
  private RunAgentOption() {
  }

  public static String build(RunSettings options, String project, String configName, OptionQuoting quoting) {
    // addIfAbsent keeps a sessionname already set by the user, and the entry is added to the
    // settings object's own option list.
    options.agentOptions.addIfAbsent("sessionname=" + configName);
    // An empty project name adds no ide_project_name entry.
    if (!project.isEmpty()) {
      options.agentOptions.addIfAbsent("ide_project_name=" + project);
    }
    // An UNKNOWN bitness is treated as 32-bit here, so settle it first with JdkBitness.settle.
    String agentPath = IdeConfig.load().agentPath(options.bitness == Bitness._64);
    return AgentLocator.buildAgentOption(agentPath, options.agentOptions.toOptionString());
  }
}
