/*
 * Filters chooser entries, showing directories so browsing still works and files whose name ends
 * with .exe as judged by FileUtils2.nameEndsWith.
 */
package com.alvero.actions;

import com.alvero.util.FileUtils2;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

class ExecutableFileFilter extends FileFilter
{
  final JPanel owner;

  ExecutableFileFilter (JPanel owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean accept (File file)
  {
    return file.isDirectory() || FileUtils2.nameEndsWith(file, ".exe");
  }

  @Override
  public String getDescription ()
  {
    return "Executable files (*.exe)";
  }
}
