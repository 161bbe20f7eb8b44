/*
 * Limits a Swing file chooser to directories and to the files JBossConfigFile can patch: the
 * standalone and run launchers with the current platform's extension (.bat on Windows, .sh
 * elsewhere) and domain.xml, all matched case-insensitively.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

class JBossFileFilter extends FileFilter {
  @NotNull
  final JBossConfigFile owner;

  public JBossFileFilter(@NotNull final JBossConfigFile _owner) { owner = _owner; }

  @Override
  public boolean accept(final File pathname) { if (pathname == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    return pathname.isDirectory()
        || pathname.getName().equalsIgnoreCase(ProfilerConfig.isWindows ? "standalone.bat" : "standalone.sh")
        || pathname.getName().equalsIgnoreCase(ProfilerConfig.isWindows ? "run.bat" : "run.sh")
        || pathname.getName().equalsIgnoreCase("domain.xml");
  }

  @Override
  @NotNull
  public String getDescription() {
    final String x = ProfilerConfig.isWindows ? "JBoss startup script (standalone.bat, run.bat), domain.xml" : "JBoss startup script (standalone.sh, run.sh), domain.xml"; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }
}
