/*
 * Builds the profiling variant of a ServerType.WEBLOGIC start script through PatchingScript. Every
 * line that assigns JAVA_OPTIONS is followed by a second assignment that prepends the agent
 * command. When the file has no such line, getExtraHeader instead inserts a full assignment right
 * after the header. Both checks use the same line-start test, so exactly one of the two paths
 * applies.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public final class WebLogicScript extends PatchingScript {
  public WebLogicScript() {
    super(
        "_WebLogic startup script",
        "Usually located at "
            + (ProfilerConfig.isWindows
                ? "<BEA_HOME>\\user_projects\\domains\\<domain>\\startWebLogic.cmd."
                : "<BEA_HOME>/user_projects/domains/<domain>/startWebLogic.sh."));
  }

  @Override
  public ServerType getServerType() {
    ServerType st = ServerType.WEBLOGIC;
    if (st == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return st;
  }

  @Override
  public String getSessionName() {
    return "WebLogic";
  }

  @Override
  public String getExtraHeader(String[] lines) {
    if (lines == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    for (String string : lines) {
      // Only an assignment at the very start of a line counts; if the only assignment is indented,
      // patchLine leaves it alone and the extra header supplies the agent.
      if (ProfilerConfig.isWindows ? string.startsWith("set JAVA_OPTIONS=") : string.startsWith("JAVA_OPTIONS=")) {
        return "";
      }
    }
    String cmdName = getVariableLine("JAVA_OPTIONS");
    if (cmdName != null) {
      return cmdName;
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public String patchLine(String line) {
    if (line == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Non-matching lines come back unchanged rather than as null, so PatchingScript.patchFile
    // reports true whenever any line reaches this method.
    if (ProfilerConfig.isWindows) {
      // On Windows:
      if (line.startsWith("set JAVA_OPTIONS=")) {
        // E.g. "set JAVA_OPTIONS=-Xmx1g" becomes that line plus "set JAVA_OPTIONS=<agent command>
        // %JAVA_OPTIONS%", so the agent precedes the value just set; each matching line gets its
        // own follow-up.
        String str = line + LINE_SEPARATOR + "set JAVA_OPTIONS=" + getAgentCommand() + " %JAVA_OPTIONS%";
        if (str != null) {
          return str;
        }
      } else if (line != null) {
        return line;
      }
    } else {
      // On UNIX:
      if (line.startsWith("JAVA_OPTIONS=")) {
        String str = line + LINE_SEPARATOR + "JAVA_OPTIONS=\"" + getAgentCommand() + " $JAVA_OPTIONS\"";
        if (str != null) {
          return str;
        }
      } else if (line != null) {
        return line;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public FileFilter getFileFilter() {
    WebLogicScriptFilter webLogicScriptFilter = new WebLogicScriptFilter(this);
    if (webLogicScriptFilter == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return webLogicScriptFilter;
  }

  @Override
  public boolean patchFile(File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    return super.patchFile(file);
  }
}
