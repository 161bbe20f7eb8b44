/*
 * Filter, described as All Directories, that accepts a file only when it is a directory and
 * rejects null with IllegalArgumentException.
 */
package com.alvero.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class DirectoryFilter extends FileFilter {
  public DirectoryFilter(ChooserPanel chooser) {
    this.chooser = chooser;
  }

  final ChooserPanel chooser;

  @Override
  public boolean accept(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return file.isDirectory();
  }

  @Override
  public String getDescription() {
    return "All Directories";
  }
}
