/*
 * Produces a profiled copy of a JRun jvm.config through the inherited line patcher: the line
 * setting java.args gets the agent command appended, escaped as a properties value. The copy
 * always goes to a fixed file name in the input's directory, and getSuccessMessage reuses
 * getOutputFile, so its path and rename steps name that same file.
 */
package com.alvero.config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

public final class JRunConfigFile extends PatchingScript {
  private static final String CONFIG_FILE_NAME = "jvm.config";
  private static final String PROFILED_CONFIG_FILE_NAME = "jvm_with_yjp.config";

  public JRunConfigFile() {
    super("_JRun configuration file", "Usually located at <JRUN_HOME>/bin/".replace('/', File.separatorChar)+CONFIG_FILE_NAME+'.');
  }

  @NotNull
  public ServerType getServerType() {
    final ServerType x = ServerType.JRUN; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @NotNull
  public String getSessionName() {
    final String x = "JRun"; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  public File getOutputFile(@NotNull final File in) {
    if (in == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    // The output name does not depend on the input name, so any chosen file maps to the same
    // sibling file.
    final File x = new File(in.getParent(), PROFILED_CONFIG_FILE_NAME); if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @NotNull
  public FileFilter getFileFilter() {
    final JRunFileFilter x = new JRunFileFilter(this); if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  public String patchLine(@NotNull final String line) {
    if (line == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    // Other lines return null; the match is on the untrimmed line, so an indented java.args line
    // is not patched.
    return line.startsWith("java.args=") ? line + ' ' + escapeProperty(getAgentCommand()) : null;
  }

  private static String escapeProperty(final String string) {
    // Properties.store escapes the value the way a properties file is read back, so C:\a becomes
    // C\:\\a; the escaped value is then cut out after the key.
    try {
      final Properties properties = new Properties();
      properties.put("fake", string);
      final ByteArrayOutputStream stream = new ByteArrayOutputStream();
      try {
        properties.store(stream, null);
      } finally {
        stream.close();
      }

      final String y = stream.toString();
      return y.substring(y.indexOf("fake=") + 5); // strip the header and the key
    } catch (IOException e) {
      // The checked exception is rewrapped as unchecked, so callers do not have to declare it.
      throw new RuntimeException(e);
    }
  }

  @NotNull
  public String getSuccessMessage(@NotNull final File in) {
    if (in == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }

    final String path = getOutputFile(in).getAbsolutePath();
    final String x = "A new config file is created:\n\n"+path+"\n\n"+
           "To profile JRun:\n\n"+
           "1) [Recommended] Backup original '"+CONFIG_FILE_NAME+"'\n"+
           "2) Rename '" +PROFILED_CONFIG_FILE_NAME+"' to '"+CONFIG_FILE_NAME+"'\n"+
           "3) Start JRun"; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  public boolean patchFile(@NotNull final File in) throws IOException {
    if (in == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    return super.patchFile(in);
  }
}
