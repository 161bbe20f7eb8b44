/*
 * Writes a patched copy of a Resin configuration rather than editing it. patchFile copies every
 * line, inserts a comment and a jvm-arg element after the first line that contains the
 * server-default start tag, and writes the result to the file that getOutputFile names.
 * getSuccessMessage builds its rename instructions from the same name, so the two methods must
 * stay in step.
 */
package com.alvero.config;

import com.alvero.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * Patches Resin's configuration (resin.xml, or resin.conf of Resin 3.1): the server JVMs that the
 * watchdog starts take their options from the jvm-arg elements of server-default, so a jvm-arg with
 * the agent option is added there. The result is written beside the original as
 * resin_with_yjp.xml (or .conf).
 */
public final class ResinIntegration extends StartupScript {
  private static final String SERVER_DEFAULT = "<server-default>";

  public ResinIntegration() {
    super("_Resin configuration file", "Usually located at " + "<RESIN_HOME>/conf/".replace('/', File.separatorChar) + "resin.xml.");
  }

  @Override
  public ServerType getServerType() {
    return ServerType.RESIN;
  }

  @Override
  public String getSessionName() {
    return "Resin";
  }

  @Override
  public File getOutputFile(File file) {
    String name = file.getName();
    String extension = FileUtils2.extensionOf(name);
    // Example: resin.xml gives resin_with_yjp.xml in the same directory, because the extension is
    // cut from the end and added back after the suffix.
    return new File(file.getParent(), name.substring(0, name.length() - extension.length()) + "_with_yjp" + extension);
  }

  @Override
  public boolean patchFile(File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    StringBuilder patched = new StringBuilder();
    boolean found = false;
    for (String line : FileUtils2.readLines(file)) {
      // Every line is written back followed by LINE_SEPARATOR, whatever separator the input used.
      patched.append(line).append(LINE_SEPARATOR);
      // found limits the insertion to the first server-default line; later ones are copied
      // unchanged.
      if (!found && line.contains(SERVER_DEFAULT)) {
        // The new lines are indented two spaces deeper than the tag, so they sit as its children.
        String indent = line.substring(0, line.indexOf(SERVER_DEFAULT)) + "  ";
        // Turns the shell header into an XML comment by trimming it and dropping its first two
        // characters.
        patched.append(indent).append("<!-- ").append(getShellHeader().trim().substring(2)).append(" -->").append(LINE_SEPARATOR);
        patched.append(indent).append("<jvm-arg>").append(getAgentCommand()).append("</jvm-arg>").append(LINE_SEPARATOR);
        found = true;
      }
    }
    // The copy is written even when no tag was found, so a false result still leaves an unpatched
    // copy on disk.
    FileUtils2.writeText(getOutputFile(file), patched.toString());
    return found;
  }

  @Override
  public String getSuccessMessage(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String original = file.getName();
    // The output path is computed twice from the same input file, so both mentions always agree.
    return "A new configuration file is created:\n\n" + getOutputFile(file).getAbsolutePath() + "\n\n" +
           "To profile Resin:\n\n" +
           "1) [Recommended] Backup original '" + original + "'\n" +
           "2) Rename '" + getOutputFile(file).getName() + "' to '" + original + "'\n" +
           "3) Start Resin";
  }

  @Override
  public FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(File file) {
        String name = file.getName().toLowerCase();
        return file.isDirectory() || name.equals("resin.xml") || name.equals("resin.conf");
      }

      @Override
      public String getDescription() {
        return "Resin configuration file (resin.xml or resin.conf)";
      }
    };
  }
}
