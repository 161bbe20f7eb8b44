/*
 * A StartupScript that reports ServerType.TOMCAT and a fixed session name and has a null title and
 * location. patchFile and getFileFilter throw UnsupportedOperationException, so only the inherited
 * command-building methods can be used.
 */
package com.alvero.config;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Stub script that supports no file patching. */
public final class GenericScript extends StartupScript {

  public GenericScript() {
    super(null, null);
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
  public boolean patchFile(File script) {
    throw new UnsupportedOperationException();
  }

  @Override
  public FileFilter getFileFilter() {
    throw new UnsupportedOperationException();
  }
}
