/*
 * Generates profiling wrapper scripts next to a Geronimo server.jar. patchFile takes the directory
 * holding the chosen JAR. For each launcher script of the current platform that exists there, it
 * writes a new script via getOutputFile holding the header and a line that calls the original
 * launcher with the agent settings. The written files are recorded in createdFiles, which
 * getSuccessMessage lists afterwards, so it must be called after a successful patchFile on the
 * same instance.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

public final class GeronimoScripts extends StartupScript {
  /**
   * Output files written by the latest patchFile call, in writing order; cleared at the start of
   * each call.
   */
  private final ArrayList<File> createdFiles = new ArrayList<>();

  public GeronimoScripts() {
    super("_Geronimo server JAR file", "Usually located at <GERONIMO_HOME>/bin/server.jar".replace('/', File.separatorChar) + ".");
  }

  @Override
  @NotNull
  public ServerType getServerType() {
    final ServerType x = ServerType.GERONIMO; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @Override
  @NotNull
  public String getSessionName() {
    final String x = "Geronimo"; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @Override
  public boolean patchFile(@NotNull final File file) throws IOException {
    if (file == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    // Clearing first keeps a second run from listing files written by an earlier one.
    createdFiles.clear();
    final File geronimoBinDir = file.getParentFile();
    if (geronimoBinDir == null || !geronimoBinDir.isDirectory()) {
      final String dir = geronimoBinDir != null ? FileUtils2.canonicalPath(geronimoBinDir) : "<null>";
      Log.info("geronimo: "+file.getPath()+" "+dir);
      throw new CleanupException("Not a directory: "+dir);
    }

    // On Windows the agent command's backslashes become forward slashes inside the quoted -J
    // argument; the second launcher gets its options through getVariableLine instead of -J.
    if (ProfilerConfig.isWindows) {
      writeScript(geronimoBinDir, "start-server.bat", "start-server.bat -J \""+ getAgentCommand().replace('\\','/') +'"'+LINE_SEPARATOR);
      writeScript(geronimoBinDir, "startup.bat", getVariableLine("JAVA_OPTS")+"startup.bat"+LINE_SEPARATOR);
    } else {
      writeScript(geronimoBinDir, "start-server", "./start-server -J \""+ getAgentCommand() +'"'+LINE_SEPARATOR);
      writeScript(geronimoBinDir, "startup.sh", getVariableLine("JAVA_OPTS") +"./startup.sh"+ LINE_SEPARATOR);
    }

    // The list is empty here only when neither launcher exists, since writeScript skips missing
    // ones silently.
    if (createdFiles.isEmpty()) {
      throw new CleanupException(ProfilerConfig.isWindows ? "Neither 'start-server.bat' nor 'startup.bat' found" : "Neither 'start-server' nor 'startup.sh' found");
    }

    return true;
  }

  /**
   * Writes the wrapper for one launcher; returns without writing or recording anything when that
   * launcher is absent from the directory.
   */
  private void writeScript(final File geronimoBinDir, final String shortName, final String commandLine) throws FileNotFoundException {
    final File script = new File(geronimoBinDir, shortName);
    if (!script.exists()) {
      return;
    }

    final File newFile = getOutputFile(script);
    FileUtils2.writeText(newFile, getHeader()+commandLine);
    createdFiles.add(newFile);
  }

  @Override
  @NotNull
  public FileFilter getFileFilter() {
    final GeronimoFileFilter x = new GeronimoFileFilter(this); if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @Override
  @NotNull
  public String getSuccessMessage(@NotNull final File file) {
    if (file == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    if (createdFiles.isEmpty()) {
      Asserts.fail();
    }

    final StringBuilder builder = new StringBuilder(256);
    builder.append(createdFiles.size() == 1 ? "Startup script to be used for profiling has been successfully created:\n" : "Startup scripts to be used for profiling have been successfully created:\n");
    for (File createdFile : createdFiles) {
      builder.append('\n').append(FileUtils2.canonicalPath(createdFile));
    }

    final String x = builder.toString(); if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }
}
