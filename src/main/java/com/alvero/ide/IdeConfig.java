/*
 * Reads and writes the IDE integration settings stored as key=value lines in ide2019Config: the
 * 32- and 64-bit agent paths, the IDE name, the plugin version, the profiler directory and a flag
 * for asking about bitness. load parses the file into an immutable instance and returns null
 * rather than throwing when the file can't be read or a required value is missing. save writes the
 * same six keys back in the form load reads. shouldAskForBitness reads the flag once and caches it
 * for the rest of the process.
 */
package com.alvero.ide;

import com.alvero.ProfilerConfig;
import com.alvero.util.Assertions;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class IdeConfig {

  public static final File ide2019Config = new File(ProfilerConfig.yjpDir, "ide2019_1.txt");
  public static final File[] legacyConfigs = new File[] {new File(ProfilerConfig.yjpDir, "ide2014.txt")};

  private static final String AGENT_32_KEY = "agent-32";
  private static final String AGENT_64_KEY = "agent-64";
  private static final String PLUGIN_IDE_KEY = "plugin-ide";
  private static final String PLUGIN_VERSION_KEY = "plugin-version";
  private static final String PROFILER_DIR_KEY = "profiler-dir";
  private static final String SHOULD_ASK_BITNESS_KEY = "should-ask-for-bitness";

  /**
   * Process-wide cache for shouldAskForBitness, where null means not yet computed; it is never
   * reset, so a later save does not change the cached answer.
   */
  private static Boolean shouldAskCache;

  private final String agent32Path;
  private final String agent64Path;
  public final String ideName;
  public final String pluginVersion;
  public final String profilerDir;
  private final boolean shouldAskBitness;

  public IdeConfig(String agent32Path, String agent64Path, String ideName, String pluginVersion, String profilerDir,
      boolean shouldAskBitness) {
    if (agent32Path == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (agent64Path == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    if (ideName == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");
    if (pluginVersion == null)
      throw new IllegalArgumentException("Parameter 4 must not be null");
    if (profilerDir == null)
      throw new IllegalArgumentException("Parameter 5 must not be null");
    this.agent32Path = agent32Path;
    this.agent64Path = agent64Path;
    this.ideName = ideName;
    this.pluginVersion = pluginVersion;
    this.profilerDir = profilerDir;
    this.shouldAskBitness = shouldAskBitness;
  }

  public String agentPath(boolean x64) {
    // The constructor checks both paths for null, so the selected path is never null here.
    final String r = (x64) ? (this.agent64Path) : (this.agent32Path);
    if (r == null)
      throw new IllegalStateException("Method must not return null");
    return r;
  }

  public static boolean shouldAskForBitness() {
    // On macOS the answer is false without reading the file or filling the cache.
    if (ProfilerConfig.isMacOs) {

      return false;
    }
    if (shouldAskCache != null) {
      return shouldAskCache;
    }
    // Any exception while loading is swallowed; that failure, or a null from load for a missing or
    // incomplete file, leaves the default of true, so the user is asked when nothing is known.
    IdeConfig config = null;
    try {
      config = load();
    } catch (Exception e) {
    }
    boolean askBitnessNeeded = true;
    if (config != null) {
      askBitnessNeeded = config.shouldAskBitness;
    }
    shouldAskCache = askBitnessNeeded;
    return askBitnessNeeded;
  }

  public static IdeConfig load() {
    try {
      final String text = FileUtils2.readFileTextNormalized(ide2019Config);

      // key=value lines; lines starting with '#' are skipped
      final Map<String, String> m = new HashMap<String, String>();
      for (String line : text.split("\n")) {
        line = line.trim();
        if (line.startsWith("#"))
          continue;
        Assertions.parseLine(m, line);
      }

      final String agent32 = m.get(AGENT_32_KEY);
      final String agent64 = m.get(AGENT_64_KEY);
      final String pluginIde = m.get(PLUGIN_IDE_KEY);
      final String pluginVersion = m.get(PLUGIN_VERSION_KEY);
      final String profilerDir = m.get(PROFILER_DIR_KEY);

      final String s = m.get(SHOULD_ASK_BITNESS_KEY);
      // Only the exact lowercase text "true" sets the flag; a missing key, "TRUE" or "yes" all
      // give false.
      final boolean shouldAskBitness = "true".equals(s);

      // Missing agent paths or a missing profiler directory make the whole config unusable, so
      // null is returned rather than a partial instance.
      if (agent32 == null || agent64 == null)
        return null;

      if (profilerDir == null)
        return null;

      // The IDE name and plugin version must also be non-empty; an empty value counts as absent.
      final String ide = StringUtils.nullIfEmpty(pluginIde);
      final String version = StringUtils.nullIfEmpty(pluginVersion);
      if (ide == null || version == null)
        return null;

      return new IdeConfig(agent32, agent64, ide, version, profilerDir,
          shouldAskBitness);
    } catch (IOException e) {
      return null;
    }
  }

  public void save() throws FileNotFoundException {
    final StringBuilder sb = new StringBuilder();
    appendLine(sb, AGENT_32_KEY, this.agent32Path);
    appendLine(sb, AGENT_64_KEY, this.agent64Path);
    appendLine(sb, PLUGIN_IDE_KEY, this.ideName);
    appendLine(sb, PLUGIN_VERSION_KEY, this.pluginVersion);
    appendLine(sb, PROFILER_DIR_KEY, this.profilerDir);
    // The flag is written as "true" or "false", which matches the exact comparison in load.
    appendLine(sb, SHOULD_ASK_BITNESS_KEY, Boolean.toString(this.shouldAskBitness));
    FileUtils2.writeTextLines(ide2019Config, sb.toString());
  }

  private void appendLine(StringBuilder sb, String key, String value) {
    if (sb == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (key == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    if (value == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");
    // Each entry ends with '\n', the separator that load splits on.
    sb.append(key).append('=').append(value).append('\n');
  }

}
