/*
 * Decides which entries a Swing file chooser shows when picking a launcher for TomcatScript.
 * Directories always pass so the user can browse. Files are matched by lower-cased name:
 * startup.bat or one of the four numbered service executables on Windows, and startup.sh
 * elsewhere. The accepted executables are exactly those TomcatScript.patchFile maps to a service
 * option.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class TomcatScriptFilter extends FileFilter {
  final TomcatScript script;

  public TomcatScriptFilter(TomcatScript script) {
    this.script = script;
  }

  /** Implementation of superclass method. */
  @Override
  public boolean accept(File path) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (path.isDirectory()) {
      return true;
    }
    String name = path.getName().toLowerCase();
    if (ProfilerConfig.isWindows) {
      return name.equals("startup.bat")
          || name.equals("tomcat5.exe")
          || name.equals("tomcat6.exe")
          || name.equals("tomcat7.exe")
          || name.equals("tomcat8.exe");
    } else {
      return name.equals("startup.sh");
    }
  }

  /** Implementation of superclass method. */
  @Override
  public String getDescription() {
    String description =
        ProfilerConfig.isWindows
            ? "Tomcat startup script (startup.bat or tomcat*.exe)"
            : "Tomcat startup script (startup.sh)";
    if (description == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return description;
  }
}
