/*
 * Lets a Swing file chooser show directories and any file named server.xml regardless of case,
 * described as a server configuration file. A null file throws IllegalArgumentException.
 */
package com.alvero.config;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

class WebSphereFileFilter extends FileFilter {
  final WebSphereConfigurator owner;

  public WebSphereFileFilter(WebSphereConfigurator webSphereConfigurator) {
    this.owner = webSphereConfigurator;
  }

  @Override
  public boolean accept(File f) {
    if (f == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return f.isDirectory() || f.getName().equalsIgnoreCase("server.xml");
  }

  @Override
  @NotNull
  public String getDescription() {
    String str = "Server configuration file (server.xml)";
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str;
  }
}
