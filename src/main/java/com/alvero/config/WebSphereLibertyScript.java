/*
 * Handles ServerType.WEBSPHERE_LIBERTY by leaving the chosen server.xml untouched and working on
 * the jvm.options file in the same directory. patchFile takes any existing jvm.options content,
 * cleaned of earlier agent attach tokens, adds the agent command, and writes the result under the
 * name getProfiledName gives. getSuccessMessage names that same file and tells the user to rename
 * it over jvm.options.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;
import com.alvero.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public final class WebSphereLibertyScript extends StartupScript {
  private static final String SERVER_XML = "server.xml";
  private static final String JVM_OPTIONS = "jvm.options";

  public WebSphereLibertyScript() {
    super(
        "Servers' " + SERVER_XML + " _location",
        "Usually located at " +
            ("<WLP_INSTALLATION_ROOT>/usr/servers/<SERVER_NAME>/".replace('/', File.separatorChar) + SERVER_XML) + ".");
  }

  @Override
  public ServerType getServerType() {
    ServerType st = ServerType.WEBSPHERE_LIBERTY;
    if (st == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return st;
  }

  @Override
  public FileFilter getFileFilter() {
    ServerXmlFileFilter serverXmlFileFilter = new ServerXmlFileFilter(this);
    if (serverXmlFileFilter == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return serverXmlFileFilter;
  }

  @Override
  public String getSuccessMessage(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    File dir = file.getParentFile();
    // The path shown is built like patchFile's output: the server.xml directory plus
    // getProfiledName of jvm.options.
    String jvmOptionsFileName = new File(dir, JVM_OPTIONS).getName();
    String options = getProfiledName(jvmOptionsFileName);
    String str = "A new file with JVM options is created:\n\n"
        + dir.getAbsolutePath() + File.separator + options
        + "\n\nTo profile the server:\n\n1) [Recommended] Backup original '" + jvmOptionsFileName + "' if it exist\n2) Rename '" + options + "' to '" + jvmOptionsFileName + "'\n3) Restart the server to enable changes";
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str;
  }

  @Override
  public boolean patchFile(File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    File dir = file.getParentFile();
    File jvmOptionsFile = new File(dir, JVM_OPTIONS);

    StringBuilder builder = new StringBuilder();
    // A missing jvm.options leaves the builder empty, so the output holds only the agent command;
    // trimming leaves exactly one line separator between the old content and the command.
    if (jvmOptionsFile.exists()) {
      builder.append(AgentOptions.stripAgentPaths(FileUtils2.readFileText(jvmOptionsFile)).trim());
    }
    if (builder.length() != 0) {
      builder.append(ProfilerConfig.lineSeparator);
    }
    builder.append(getAgentCommand());

    String s = getProfiledName(jvmOptionsFile.getName());
    FileUtils2.writeText(new File(dir, s), builder.toString());

    // Always true once written; read or write failures surface as IOException.
    return true;
  }

  @Override
  public String getSessionName() {
    return "WebSphereLiberty";
  }
}
