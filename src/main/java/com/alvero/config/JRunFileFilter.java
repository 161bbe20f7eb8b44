/*
 * Lets a Swing file chooser show directories, for navigation, and files named jvm.config in any
 * letter case; passing null throws IllegalArgumentException rather than returning false.
 */
package com.alvero.config;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

class JRunFileFilter extends FileFilter {
  @NotNull
  final JRunConfigFile owner;

  public JRunFileFilter(@NotNull final JRunConfigFile _owner) { owner = _owner; }

  @Override
  public boolean accept(final File file) { if (file == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    return file.isDirectory() || file.getName().equalsIgnoreCase("jvm.config");
  }

  @Override
  @NotNull
  public String getDescription() {
    // Label shown by the chooser for this filter.
    final String x = "JRun configuration file (jvm.config)"; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }
}
