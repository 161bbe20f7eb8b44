/*
 * Builds the profiling variant of a ServerType.TOMCAT launcher. A service executable gets a new
 * one-line script that runs it with the agent in its JVM options. Any other file goes through
 * PatchingScript, which calls patchLine on each line and inserts a variable assignment before the
 * known launch commands.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public final class TomcatScript extends PatchingScript {
  public TomcatScript() {
    super(
        "_Tomcat startup script" + (ProfilerConfig.isWindows ? " or tomcat<5-8>.exe" : ""),
        "Usually located at " + "<TOMCAT_HOME>/bin/".replace('/', File.separatorChar) + " directory.");
  }

  @Override
  public ServerType getServerType() {
    ServerType st = ServerType.TOMCAT;
    if (st == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return st;
  }

  @Override
  public String getSessionName() {
    return "Tomcat";
  }

  @Override
  public boolean patchFile(File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    String name = file.getName();
    String nameLower = name.toLowerCase();
    // Names are compared lower-cased, so TOMCAT7.EXE is accepted; only the four listed executables
    // map to a service option, and any other name raises CleanupException.
    if (nameLower.endsWith(".exe")) {
      final File outFile = getOutputFile(file);
      final String serviceOption;
      if (nameLower.equals("tomcat5.exe")) {
        serviceOption = "//TS//Tomcat5";
      } else if (nameLower.equals("tomcat6.exe")) {
        serviceOption = "//TS//Tomcat6";
      } else if (nameLower.equals("tomcat7.exe")) {
        serviceOption = "//TS//Tomcat7";
      } else if (nameLower.equals("tomcat8.exe")) {
        serviceOption = "//TS//Tomcat8";
      } else {
        throw new CleanupException(
            "Unknown executable name: "
                + name
                + "; expected names: tomcat5.exe, tomcat6.exe, tomcat7.exe, tomcat8.exe");
      }

      // service executable is run with the agent in its JVM options
      String newContent = getHeader();
      // The name is written in its original spelling, e.g. for Tomcat7.exe the line is:
      // Tomcat7.exe //TS//Tomcat7 --JvmOptions="<agent command>".
      newContent += name + " " + serviceOption + " --JvmOptions=\"";
      newContent += getAgentCommand();
      newContent += '"';
      newContent += LINE_SEPARATOR;
      FileUtils2.writeText(outFile, newContent);

      // The executable itself is never read; true is returned once the new script is written.
      return true;
    }

    return super.patchFile(file);
  }

  @Override
  public FileFilter getFileFilter() {
    TomcatScriptFilter tomcatScriptFilter = new TomcatScriptFilter(this);
    if (tomcatScriptFilter == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return tomcatScriptFilter;
  }

  @Override
  public String patchLine(String line) {
    if (line == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Only lines starting with these exact launch commands change. The returned text is the full
    // assignment, already ending in LINE_SEPARATOR, followed by the untouched launch line, so the
    // variable is set just before the launch; null keeps the line as is.
    if (ProfilerConfig.isWindows) {
      if (line.startsWith("call \"%TOMCAT_HOME%\\bin\\tomcat\"")
          || line.startsWith("call \"%_TC_BIN_DIR%\\tomcat\"")) {
        return getVariableLine("TOMCAT_OPTS") + line;
      }

      if (line.startsWith("call \"%EXECUTABLE%\" start %CMD_LINE_ARGS%")) {
        return getVariableLine("JAVA_OPTS") + line;
      }
    } else {
      if (line.startsWith("$BASEDIR/tomcat.sh start")) {
        return getVariableLine("TOMCAT_OPTS") + line;
      }

      if (line.startsWith("exec \"$PRGDIR\"/\"$EXECUTABLE\" start")) {
        return getVariableLine("JAVA_OPTS") + line;
      }
    }

    return null;
  }
}
