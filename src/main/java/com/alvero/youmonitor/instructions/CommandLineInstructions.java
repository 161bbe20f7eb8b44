/*
 * Generates a page telling the user how to run Ant, Gradle or Maven with the profiling agent
 * attached, writes it to a temp HTML file and opens it. writeInstructions calls renderScript once
 * per tool. renderScript locates the agent, builds the agent option and passes it to
 * buildShellScript, which returns a batch-file or shell-script text. Each script is embedded in
 * script.html, and the three results fill standalone.html. Locating the agent can show dialogs or
 * throw CleanupException, so the page may never be written.
 */
package com.alvero.youmonitor.instructions;

import com.alvero.ProfilerConfig;
import com.alvero.config.AgentOptions;
import com.alvero.ui.DesktopUtils;
import com.alvero.util.Asserts;
import com.alvero.util.FileUtils2;
import com.alvero.util.RuntimeIOException;
import com.alvero.util.StringUtils;

import java.io.File;
import java.io.IOException;

class CommandLineInstructions extends InstructionsTemplate {

  public CommandLineInstructions() {}

  @Override
  public void writeInstructions(String repository) {
    if (repository == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // An empty help string makes buildShellScript emit no extra comment line for Ant.
    String ant = renderScript(repository, "ANT_OPTS", "ant", "");
    String gradle = renderScript(repository, "GRADLE_OPTS", "gradle", "change 'gradle' to 'gradlew' if you are using gradle wrapper");
    String maven = renderScript(repository, "MAVEN_OPTS", "mvn", "change 'mvn' to 'mvnw' if you are using maven wrapper");
    // The shared-server placeholders come from the base class, so this page and the IDE pages show
    // the same shared-server text.
    String html = StringUtils.replace(
        readResource("/youmonitor/templates/standalone.html"),
        CSS, readResource("/youmonitor/templates/style.css"),
        SHSRV_DESCRIPTION, shsrvDescription(),
        SHSRV_LINK_ATTR, shsrvLinkAttribute(),
        SHSRV_PATH, shsrvPath(),
        "__ANT_DESCRIPTION__", ant,
        "__GRADLE_DESCRIPTION__", gradle,
        "__MAVEN_DESCRIPTION__", maven
    );

    try {
      // IOException from creating, writing or opening the file is rethrown unchecked as
      // RuntimeIOException.
      File instructionsFile = FileUtils2.createTempFileNamed("youmonitor_instructions_", ".html");
      FileUtils2.writeTextLines(instructionsFile, html);
      DesktopUtils.openFile(instructionsFile);
    } catch (IOException e) {
      throw new RuntimeIOException(e);
    }
  }

  /**
   * libraryPaths may be null, meaning no search-path line is written; the other parameters are
   * mandatory.
   */
  private static String buildShellScript(String libraryPaths, String options, String optionEnvVar, String defaultCommand, String defaultCommandHelp) {
    if (options == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (optionEnvVar == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    if (defaultCommand == null) throw new IllegalArgumentException("Parameter 4 must not be null");
    if (defaultCommandHelp == null) throw new IllegalArgumentException("Parameter 5 must not be null");
    String defaultCommandHelpLine;
    // A non-empty help text has each of its lines prefixed with the platform comment marker, so it
    // stays inert in the script.
    if (defaultCommandHelp.isEmpty()) {
      defaultCommandHelpLine = "";
    } else {
      String commentPrefix = ProfilerConfig.isWindows ? ":: " : "# ";
      defaultCommandHelpLine = StringUtils.prefixLines(commentPrefix, defaultCommandHelp);
    }

    if (ProfilerConfig.isWindows) {
      // Example on Windows with MAVEN_OPTS and command mvn: the script reads set
      // MAVEN_OPTS=%MAVEN_OPTS% "<options>", then a blank line, the comments, and call mvn %*, so
      // all script arguments are forwarded.
      String script = "" +
          ((libraryPaths != null) ? ("set PATH=" + libraryPaths + ";%PATH%\n") : "") +
          "set " + optionEnvVar + "=%" + optionEnvVar + "%" + " \"" + options + "\"" + "\n\n" +
          ":: change '" + defaultCommand + "' to a full path if needed\n" +
          defaultCommandHelpLine +
          "call " + defaultCommand + " %*" + "\n"
          ;
      if (script == null) throw new IllegalStateException("Method must not return null");
      return script;
    } else {
      // Example elsewhere: the script reads export MAVEN_OPTS="$MAVEN_OPTS <options>", then the
      // comments, and mvn "$@". Existing options are kept ahead of the agent option, and the
      // libraries are found through LD_LIBRARY_PATH.
      String script = "" +
          ((libraryPaths != null) ? ("export LD_LIBRARY_PATH=" + libraryPaths + ":$LD_LIBRARY_PATH" + "\n") : "") +
          "export " + optionEnvVar + "=" + "\"$" + optionEnvVar + " " + options + "\"" + "\n\n" +
          "# change '" + defaultCommand + "' to a full path if needed\n" +
          defaultCommandHelpLine +
          defaultCommand + " \"$@\"" + "\n"
          ;
      if (script == null) throw new IllegalStateException("Method must not return null");
      return script;
    }
  }

  private String renderScript(String repository, String optionEnvVar, String defaultCommand, String defaultCommandHelp) {
    if (repository == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (optionEnvVar == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (defaultCommand == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    if (defaultCommandHelp == null) throw new IllegalArgumentException("Parameter 4 must not be null");
    // The only agent option is the repository directory; toOptionString renders it into the form
    // passed after the agent name.
    AgentOptions agentOptions = new AgentOptions();
    agentOptions.add("repository=" + repository);
    String libraryPaths;
    StringBuilder options = new StringBuilder();
    boolean is64bit = com.alvero.setup.AgentLocator.is64BitMachine();
    // with both agent variants available, put both directories on the library path and load the agent by name
    if (is64bit && !ProfilerConfig.isMacOs && !ProfilerConfig.isFreeBsd && !ProfilerConfig.isPpc64le) {
      // Both bitness variants are located, so either call may show the update dialog.
      String agent32Dir = new File(AgentLocator.locateAgent(false)).getParent();
      String agent64Dir = new File(AgentLocator.locateAgent(true)).getParent();
      // The two directories must differ, because the loader picks the matching variant by
      // searching both directories on the path.
      if (agent32Dir.equals(agent64Dir)) {
        Asserts.fail();
      }
      // Example: directories /x/32 and /x/64 give /x/32:/x/64 on Unix and use ';' as the separator
      // on Windows.
      libraryPaths = agent32Dir +
          File.pathSeparator +
          agent64Dir;
      // The agent is named rather than given by path, so it is resolved through the library path
      // set in the script.
      options
          .append("-agentlib:youmonitor=")
          .append(agentOptions.toOptionString());
    } else {
      // With a single agent there is no search-path line; buildAgentOption receives the full path
      // of the agent matching this machine.
      libraryPaths = null;
      options.append(com.alvero.setup.AgentLocator.buildAgentOption(
          AgentLocator.locateAgent(is64bit),
          agentOptions.toOptionString()
      ));
    }
    String script = buildShellScript(libraryPaths, options.toString(), optionEnvVar, defaultCommand, defaultCommandHelp);
    String type, name;
    if (ProfilerConfig.isWindows) {
      type = "batch file";
      name = "bat";
    } else {
      type = "shell script";
      name = "sh";
    }
    // __SCRIPT_NAME__ receives the build command and __SCRIPT_EXTENSION__ receives "bat" or "sh",
    // so the template names the script, for example mvn.sh.
    String html = StringUtils.replace(
        readResource("/youmonitor/templates/script.html"),
        REPOSITORY_PATH, repository,
        "__SCRIPT_TYPE__", type,
        "__SCRIPT_NAME__", defaultCommand,
        "__SCRIPT_EXTENSION__", name,
        "__SCRIPT_CONTENT__", script);
    if (html == null) throw new IllegalStateException("Method must not return null");
    return html;
  }
}
