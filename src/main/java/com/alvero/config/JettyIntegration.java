/*
 * Supplies the Jetty specifics of a PatchingScript. patchLine changes only the line that opens the
 * RUN_ARGS array and returns null for every other line, and the file filter shows only directories
 * and jetty.sh in the chooser.
 */
package com.alvero.config;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Patches Jetty's bin/jetty.sh: the agent option goes first into the JVM arguments that the script
 * collects in RUN_ARGS, before the options taken from JAVA_OPTIONS.
 */
public final class JettyIntegration extends PatchingScript {
  private static final String SCRIPT_NAME = "jetty.sh";
  private static final String RUN_ARGS = "RUN_ARGS=(";

  public JettyIntegration() {
    super("_Jetty startup script", "Usually located at " + "<JETTY_HOME>/bin/".replace('/', File.separatorChar) + SCRIPT_NAME + '.');
  }

  @Override
  public ServerType getServerType() {
    return ServerType.JETTY;
  }

  @Override
  public String getSessionName() {
    return "Jetty";
  }

  @Override
  public String patchLine(String line) {
    if (line == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String trimmed = line.trim();
    // The trimmed text must start with the prefix, so indented lines match but a commented-out "#
    // RUN_ARGS=(" does not.
    if (!trimmed.startsWith(RUN_ARGS)) {
      return null;
    }
    // The split point comes from the untrimmed line, so indentation is kept. Example: "
    // RUN_ARGS=(${JAVA_OPTIONS[@]}" becomes "  RUN_ARGS=(<agent option> ${JAVA_OPTIONS[@]}".
    int at = line.indexOf(RUN_ARGS) + RUN_ARGS.length();
    return line.substring(0, at) + getAgentCommand() + ' ' + line.substring(at);
  }

  @Override
  public FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(File file) {
        return file.isDirectory() || file.getName().equalsIgnoreCase(SCRIPT_NAME);
      }

      @Override
      public String getDescription() {
        return "Jetty startup script (" + SCRIPT_NAME + ")";
      }
    };
  }
}
