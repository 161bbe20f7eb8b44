/*
 * Holds a process's command line and display name, serialized under the keys "cmd" and "name". The
 * PID constructor either reads both values natively or derives a display name from the given
 * command line.
 */
package com.alvero.attach;

import com.google.gson.annotations.SerializedName;
import com.alvero.Natives;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

import java.io.File;

public final class ProcessInfo {
  @SerializedName("cmd") @NotNull
  public final String commandLine;

  @SerializedName("name") @NotNull
  public final String displayName;

  public ProcessInfo(@NotNull String commandLine, @NotNull String displayName) {
    this.commandLine = commandLine;
    this.displayName = displayName;
  }

  /**
   * @param pid PID
   * @param commandLine The command line of the process, or "" if unknown.
   */
  public ProcessInfo(int pid, @NotNull String commandLine) {
    // An empty command line means unknown: both fields then come from native queries.
    if (commandLine.isEmpty()) {
      this.commandLine = Natives.getCommandLineByPid(pid);
      this.displayName = Natives.getSessionName(pid);

    } else {
      this.commandLine = commandLine;

      // A non-empty session name from the marker wins over any name derived from the command line.
      String sessionName = Natives.getSessionNameFromMarker(pid);
      if (!sessionName.isEmpty()) {
        displayName = sessionName;
      } else {
        String displayName = "";

        String mainClassOrJar = this.commandLine;
        // Known server main classes map to fixed names by substring match anywhere in the command
        // line.
        if (mainClassOrJar.contains("com.sun.enterprise.glassfish.bootstrap.ASMain")) {
          displayName = "GlassFish";

        } else if (mainClassOrJar.contains("org.apache.catalina.startup.Bootstrap")) {
          displayName = "Tomcat";

        } else if (mainClassOrJar.contains("org.eclipse.jetty.start.Main")) {
          displayName = "Jetty";

        } else {
          {
            // Keeps the trimmed text following the IntelliJ launcher class names, so the real main
            // class or JAR comes first.
            String params = StringUtils.substringAfter(mainClassOrJar, "com.intellij.rt.execution.application.AppMainV2").trim();
            mainClassOrJar = StringUtils.substringAfter(params, "com.intellij.rt.execution.application.AppMain").trim();
          }

          boolean truncateAtSpace = true;
          {
            // Keeps a prefix ending in .jar or .exe when it names an existing file, so paths with
            // spaces survive; e.g. "C:\My Apps\tool.jar -x" becomes "C:\My Apps\tool.jar". If both
            // extensions qualify, .exe is checked last and wins.
            for (String extension: new String[]{".jar", ".exe"}) {
              int index = mainClassOrJar.toLowerCase().indexOf(extension);
              if (index != -1) {
                String maybePath = mainClassOrJar.substring(0, index + extension.length());
                if (new File(maybePath).isFile()) {
                  truncateAtSpace = false;
                  mainClassOrJar = maybePath;
                }
              }
            }
          }
          // With no file path found, the text is truncated at a space, which drops the arguments.
          if (truncateAtSpace) {
            mainClassOrJar = StringUtils.truncateAtChar(mainClassOrJar, ' ');
          }
          {
            // Removes the macOS bundle launcher suffix so that the bundle name is left.
            mainClassOrJar = StringUtils.removeSuffix(mainClassOrJar, ".app/Contents/MacOS/JavaApplicationStub");
            mainClassOrJar = StringUtils.removeSuffix(mainClassOrJar, ".app/Contents/MacOS/JavaAppLauncher");
          }

          // "/opt/app/server.jar" gives "server", a .exe name is kept whole, and
          // "com.example.Main" gives its last dotted segment "Main".
          String baseName = StringUtils.baseName(mainClassOrJar, "/\\");
          if (baseName.endsWith(".jar")) {
            baseName = StringUtils.removeSuffix(baseName, ".jar");
          } else if (baseName.endsWith(".exe")) {
            // passthrough
          } else {
            baseName = StringUtils.lastSegment(baseName, '.');
          }

          displayName = baseName;
        }

        this.displayName = displayName;
      }
    }
  }
}
