/*
 * File filter that shows only directories, installed by RememberingFileChooser.resetFilters; a
 * null file is rejected.
 */
package com.alvero.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class DirectoryFileFilter extends FileFilter {

  final RememberingFileChooser chooser;

  public DirectoryFileFilter(RememberingFileChooser chooser) {
    this.chooser = chooser;
  }

  public boolean accept(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      return file.isDirectory();
    }
  }

  public String getDescription() {
    return "All Directories";
  }
}
