/*
 * Lets a Swing file chooser show directories, domain.xml, and the standalone and run scripts in
 * the platform's form (.bat on Windows, .sh elsewhere). All names are matched exactly, ignoring
 * case. The description lists the same names for the current platform, and a null file throws
 * IllegalArgumentException.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

class WildFlyFileFilter extends FileFilter {
  final WildFlyConfigurator owner;

  public WildFlyFileFilter(WildFlyConfigurator wildFlyConfigurator) {
    this.owner = wildFlyConfigurator;
  }

  @Override
  public boolean accept(File f) {
    if (f == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return f.isDirectory() ||
        f.getName().equalsIgnoreCase(ProfilerConfig.isWindows ? "standalone.bat" : "standalone.sh") ||
        f.getName().equalsIgnoreCase(ProfilerConfig.isWindows ? "run.bat" : "run.sh") ||
        f.getName().equalsIgnoreCase("domain.xml");
  }

  @Override
  @NotNull
  public String getDescription() {
    String str = ProfilerConfig.isWindows
        ? "WildFly startup script (standalone.bat, run.bat), domain.xml"
        : "WildFly startup script (standalone.sh, run.sh), domain.xml";
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str;
  }
}
