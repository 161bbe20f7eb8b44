/*
 * Writes the instructions for one IDE by filling the template whose resource path was given at
 * construction. It substitutes agent options, shared-server details and the repository path, then
 * writes the page to a temp HTML file and opens it. The section markers choose between one-agent
 * and two-agent variants of the page by wrapping the unused section in an HTML comment.
 */
package com.alvero.youmonitor.instructions;

import com.alvero.ProfilerConfig;
import com.alvero.config.AgentOptions;
import com.alvero.ui.DesktopUtils;
import com.alvero.util.FileUtils2;
import com.alvero.util.RuntimeIOException;
import com.alvero.util.StringUtils;

import java.io.File;
import java.io.IOException;

final class RepositoryInstructions extends InstructionsTemplate {
  /**
   * "_A_" is a prefix of "_A_32_" and "_A_64_"; the two-agent branch substitutes only the longer
   * tokens and never "_A_".
   */
  private static final String agentPlaceholder = "_A_";
  private static final String agent32Placeholder = "_A_32_";
  private static final String agent64Placeholder = "_A_64_";
  /**
   * Two-agent case: _ONE_AGENT_ becomes "<!-- " and _TWO_AGENTS_ becomes " -->", so the text
   * between them is hidden. One-agent case: _TWO_AGENTS_ becomes "<!-- " and _END_AGENTS_ becomes
   * " -->".
   */
  private static final String oneAgentPlaceholder = "_ONE_AGENT_";
  private static final String twoAgentsPlaceholder = "_TWO_AGENTS_";
  private static final String endAgentsPlaceholder = "_END_AGENTS_";
  private static final String commentOpen = "<!-- ";
  private static final String commentClose = " -->";

  /**
   * Holds the template resource path, not a repository; writeInstructions has a parameter of the
   * same name that carries the repository directory.
   */
  private final String repository;

  public RepositoryInstructions(String repository) {
    if (repository == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.repository = repository;
  }

  /**
   * Each call locates the agent again, so in the two-agent case the update dialog may appear for
   * each bitness.
   */
  private String buildAgentOption(String repository, boolean is64bit) {
    if (repository == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    AgentOptions options = new AgentOptions();
    options.add("repository=" + repository);
    String option = com.alvero.setup.AgentLocator.buildAgentOption(
        AgentLocator.locateAgent(is64bit),
        options.toOptionString());
    if (option == null) throw new IllegalStateException("Method must not return null");
    return option;
  }

  @Override
  public void writeInstructions(String repository) {
    if (repository == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    try {
      // The template is read from the field, while the local parameter supplies the repository
      // path for the agent options.
      String html = readResource(this.repository);
      boolean is64bit = com.alvero.setup.AgentLocator.is64BitMachine();
      // where both agent variants are available, show both and comment out the single-agent section
      if (is64bit && !ProfilerConfig.isMacOs && !ProfilerConfig.isFreeBsd && !ProfilerConfig.isPpc64le) {
        html = StringUtils.replace(
            html,
            CSS, readResource("/youmonitor/templates/style.css"),
            SHSRV_DESCRIPTION, shsrvDescription(),
            SHSRV_LINK_ATTR, shsrvLinkAttribute(),
            SHSRV_PATH, shsrvPath(),
            agent32Placeholder, buildAgentOption(repository, false),
            agent64Placeholder, buildAgentOption(repository, true),
            REPOSITORY_PATH, repository,
            oneAgentPlaceholder, commentOpen,
            twoAgentsPlaceholder, commentClose,
            endAgentsPlaceholder, ""
        );
      } else {
        html = StringUtils.replace(
            html,
            CSS, readResource("/youmonitor/templates/style.css"),
            SHSRV_DESCRIPTION, shsrvDescription(),
            SHSRV_LINK_ATTR, shsrvLinkAttribute(),
            SHSRV_PATH, shsrvPath(),
            agentPlaceholder, buildAgentOption(repository, is64bit),
            REPOSITORY_PATH, repository,
            oneAgentPlaceholder, "",
            twoAgentsPlaceholder, commentOpen,
            endAgentsPlaceholder, commentClose
        );
      }
      // IOException from creating, writing or opening the file is rethrown as RuntimeIOException.
      File instructionsFile = FileUtils2.createTempFileNamed("youmonitor_instructions_", ".html");
      FileUtils2.writeTextLines(instructionsFile, html);
      DesktopUtils.openFile(instructionsFile);
    } catch (IOException e) {
      throw new RuntimeIOException(e);
    }
  }
}
