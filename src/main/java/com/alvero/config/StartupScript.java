/*
 * Base for generators that turn a server's startup file into a profiling variant. It carries the
 * title and location text, a quoted flag and a replaceable AgentOptions; subclasses supply the
 * server type, session name, file filter and patchFile. getAgentCommand merges the session name
 * into the options, then asks AgentLocator for the agent path and the final JVM option.
 * getVariableLine, getHeader and getOutputFile give subclasses the text they write and the file
 * they write it to.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;
import com.alvero.setup.AgentLocator;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public abstract class StartupScript {
  /**
   * Fixed by the host platform when the class loads and used for every generated line, whatever
   * line endings the input file has.
   */
  static final String LINE_SEPARATOR = ProfilerConfig.isWindows ? "\r\n" : "\n";

  public final String title;
  public final String location;
  public boolean quoted;
  /** Currently active options */
  public AgentOptions options;

  public StartupScript(String title, String location) {
    this.title = title;
    this.location = location;
    this.options = new AgentOptions();
  }

  /** @return true if file has been successfully patched */
  public abstract boolean patchFile(File startupScriptFile) throws IOException;

  public File getOutputFile(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    File outFile = buildOutputFile(file, ProfilerConfig.isWindows);
    if (outFile == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return outFile;
  }

  /**
   * The part cut from the name is whatever extensionOf reports, and the added extension follows
   * isWindows, so with isWindows true an input ending in .exe or .sh still yields a .bat file in
   * the same directory.
   */
  public File buildOutputFile(File file, boolean isWindows) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    String name = file.getName();
    String ext = isWindows ? ".bat" : ".sh";
    File outFile =
        new File(
            file.getParent(),
            name.substring(0, name.length() - FileUtils2.extensionOf(name).length())
                + "_with_yjp"
                + ext);

    if (outFile == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return outFile;
  }

  public abstract FileFilter getFileFilter();

  /**
   * Batch output gets a rem comment line and other platforms get the '#' line from getShellHeader;
   * both end with a blank line.
   */
  public final String getHeader() {
    String header = null;
    if (ProfilerConfig.isWindows) {
      header =
          "rem Generated with Acme Java Profiler 2019.1-b117"
              + LINE_SEPARATOR
              + LINE_SEPARATOR;
      if (header != null) {
        return header;
      }
    } else {
      header = getShellHeader();
      if (header != null) {
        return header;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public final String getShellHeader() {
    String sh = "# Generated with Acme Java Profiler 2019.1-b117\n\n";
    if (sh == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return sh;
  }

  public void setOptions(AgentOptions options) {
    if (options == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.options = options;
  }

  /**
   * Each call may change options and copies the agent again. A session name containing a space
   * goes to Asserts.fail, and an existing sessionname= entry is kept, so a name set earlier by the
   * caller wins over getSessionName.
   */
  public final String getAgentCommand() {
    String sessionName = getSessionName();
    if (sessionName != null) {
      if (sessionName.contains(" ")) {
        Asserts.fail();
      }
      options.addIfAbsent("sessionname=" + sessionName);
    }

    String path = AgentLocator.copyAgentToSafePath(quoted);
    String optionsStr = options.toOptionString();
    String cmd = AgentLocator.buildAgentOption(path, optionsStr);
    if (cmd == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cmd;
  }

  public abstract ServerType getServerType();

  /**
   * @return Returns session name to be supplied in agent options "sessionname=xxx". It may return
   *     null.
   */
  public abstract String getSessionName();

  public final String getDisplayName() {
    String displayName = getServerType().displayName;
    if (displayName == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return displayName;
  }

  /** Delegates to {@link #getDisplayName()} */
  @Override
  public final String toString() {
    return getDisplayName();
  }

  public String getSuccessMessage(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    return "Startup script to be used for profiling has been successfully created:\n\n"
        + getOutputFile(file);
  }

  /**
   * Prepends the agent command to the variable's current value. For JAVA_OPTS this gives "set
   * JAVA_OPTS=<cmd> %JAVA_OPTS%" in batch, or a quoted assignment with $JAVA_OPTS followed by
   * "export JAVA_OPTS" in shell, each line ending in LINE_SEPARATOR.
   */
  public final String getVariableLine(String variable) {
    if (ProfilerConfig.isWindows) {
      // batch syntax: prepend the agent option to the variable's current value
      String line =
          "set "
              + variable
              + "="
              + getAgentCommand()
              + " %"
              + variable
              + "%"
              + LINE_SEPARATOR;
      if (line != null) {
        return line;
      }
    } else {
      // shell syntax: prepend the agent option and export the variable
      String line =
          variable
              + "=\""
              + getAgentCommand()
              + " $"
              + variable
              + "\""
              + LINE_SEPARATOR
              + "export "
              + variable
              + LINE_SEPARATOR;
      if (line != null) {
        return line;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Inserts a fixed marker between the base name and the extension as FileUtils2 splits them,
   * keeping the extension; WebSphereLibertyScript names its output this way.
   */
  public static String getProfiledName(String fileName) {
    if (fileName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    String newFileName =
        FileUtils2.stripExtension(fileName) + "_yjp" + FileUtils2.extensionOf(fileName);
    if (newFileName == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return newFileName;
  }

  /**
   * Newlines in the title become spaces before requireSingleLine checks it; a null title goes to
   * Asserts.fail.
   */
  public String getTitleLine() {
    String title = this.title;
    if (title == null) {
      Asserts.fail();
    }
    String line = Assertions.requireSingleLine(StringUtils.replace(title, "\n", " "));
    if (line == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return line;
  }
}
