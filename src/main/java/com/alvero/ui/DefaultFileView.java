/*
 * Shows each file under its plain File.getName name with the platform file system view's system
 * icon, and rejects a null file.
 */
package com.alvero.ui;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

final class DefaultFileView extends FileView {
  DefaultFileView() {}

  @Override
  public String getName(File file) {
    return file.getName();
  }

  @Override
  public Icon getIcon(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return FileSystemView.getFileSystemView().getSystemIcon(file);
  }
}
