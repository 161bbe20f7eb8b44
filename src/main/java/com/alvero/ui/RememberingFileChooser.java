/*
 * JFileChooser that starts in a remembered directory and, when it leaves the component hierarchy,
 * stores the directory of the final selection back into the same preference. It installs a
 * CachingFileView and owns the icon cache map, and resetFilters turns it into a directory-only
 * chooser.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.util.EdtCheck;
import com.alvero.util.FileUtils2;

import java.io.File;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

class RememberingFileChooser extends JFileChooser {

  final HashMap<File, Icon>    iconCache;
  private final RememberedDirectory kind;
  final FileChooserDialog      owner;

  public RememberingFileChooser(FileChooserDialog owner, RememberedDirectory kind) {
    this.iconCache = new HashMap();
    if (kind == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.owner = owner;
      EdtCheck.check();
      this.setFileView(new CachingFileView(this));
      this.kind = kind;
      File directory = new File(this.kind.preference.getValue());
      // A stored path that is not an existing directory falls back to the user home directory.
      this.setCurrentDirectory(directory.isDirectory() ? directory : ProfilerConfig.userHomeDir);
    }
  }

  public void removeNotify() {
    File selectedFile = this.getSelectedFile();
    if (selectedFile != null) {
      // The file is made absolute first so that a bare relative name still has a parent. For
      // example, a selected file f in directory d stores d, while a selected directory stores
      // itself.
      File absoluteFile = selectedFile.getAbsoluteFile();
      File directory;
      if (absoluteFile.isDirectory()) {
        directory = absoluteFile;
      } else {
        directory = absoluteFile.getParentFile();
      }

      if (directory != null) {
        this.kind.preference.setValue(FileUtils2.canonicalPath(directory));
      }
    }

    // The preference is written before super.removeNotify runs.
    super.removeNotify();
  }

  public void resetFilters() {
    // All current filters, including the accept-all filter, are removed, leaving the directory
    // filter as the only choice.
    FileFilter[] filters = this.getChoosableFileFilters();
    int count = filters.length;

    for(int index = 0; index < count; index++) {
      FileFilter filter = filters[index];
      this.removeChoosableFileFilter(filter);
    }

    this.addChoosableFileFilter(new DirectoryFileFilter(this));
    this.setFileSelectionMode(DIRECTORIES_ONLY);
  }
}
