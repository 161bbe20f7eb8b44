/*
 * Restricts a Swing file chooser to directories, so the user can navigate, and to files named
 * server.jar in any letter case; the owning GeronimoScripts is kept as a field.
 */
package com.alvero.config;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

class GeronimoFileFilter extends FileFilter {
  @NotNull
  final GeronimoScripts owner;

  public GeronimoFileFilter(@NotNull final GeronimoScripts _owner) { owner = _owner; }

  @Override
  public boolean accept(final File pathname) { if (pathname == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    // A null file throws instead of being rejected.
    return pathname.isDirectory() || pathname.getName().equalsIgnoreCase("server.jar");
  }

  @Override
  @NotNull
  public String getDescription() {
    final String x = "Geronimo server JAR file (server.jar)"; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }
}
