package com.alvero.d;

import com.alvero.config.AgentOptions;
import com.alvero.ide.IdeConfig;
import com.alvero.setup.Bitness;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The profiler's settings of a run configuration, read from their externalized text: key=value
 * lines, "options" holding the agent options and "bitness" the JVM kind (32 or 64).
 */
public final class RunSettings {
  public final AgentOptions agentOptions;
  /** UNKNOWN until chosen in the settings or settled from the run's JDK (JdkBitness.settle). */
  public Bitness bitness = Bitness.UNKNOWN;

  public RunSettings(String externalized) {
    Map<String, String> values = new HashMap<String, String>();
    for (String line : StringUtils.nullToEmpty(externalized).split("\n")) {
      Assertions.parseLine(values, line);
    }
    agentOptions = new AgentOptions(StringUtils.nullToEmpty(values.get("options")));
    String kind = values.get("bitness");
    if ("32".equals(kind)) {
      bitness = Bitness._32;
    } else if ("64".equals(kind)) {
      bitness = Bitness._64;
    }
  }

  /** True when the JVM kind is unknown where the profiler needs it to choose the agent. */
  public boolean needsBitnessChoice() {
    return bitness == Bitness.UNKNOWN && IdeConfig.shouldAskForBitness();
  }
}
