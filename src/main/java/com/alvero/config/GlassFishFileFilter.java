/*
 * Lets a Swing file chooser show directories, for navigation, and files named domain.xml in any
 * letter case; a null file throws IllegalArgumentException instead of being rejected.
 */
package com.alvero.config;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

class GlassFishFileFilter extends FileFilter {
  @NotNull
  final GlassFishConfigFile owner;

  public GlassFishFileFilter(@NotNull final GlassFishConfigFile _owner) { owner = _owner; }

  @SuppressWarnings({"HardcodedFileSeparator"})
  @Override
  public boolean accept(final File file) { if (file == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    return file.isDirectory() || file.getName().equalsIgnoreCase("domain.xml");
  }

  @Override
  @NotNull
  public String getDescription() {
    // This text is what the chooser shows for the filter.
    final String x = "Domain configuration file (domain.xml)"; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }
}
