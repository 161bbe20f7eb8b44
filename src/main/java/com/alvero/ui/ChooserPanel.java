/*
 * A file chooser that browses the owner's host file system view, refreshes the host's cache for a
 * directory before rescanning it, and can be narrowed to directories only.
 */
package com.alvero.ui;

import com.alvero.util.EdtCheck;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

class ChooserPanel extends JFileChooser {
  public ChooserPanel(FileChooserDialog2 owner) {
    super(owner.host);
    this.owner = owner;

    EdtCheck.check();

    setFileView(new DefaultFileView());
  }

  final FileChooserDialog2 owner;

  @Override
  public void rescanCurrentDirectory() {
    // Invalidating first makes the superclass rescan read a fresh listing rather than cached
    // entries.
    owner.host.invalidateCache(getCurrentDirectory());
    super.rescanCurrentDirectory();
  }

  public void useDirectoriesOnly() {
    FileFilter[] fileFilters = getChoosableFileFilters();

    for (FileFilter fileFilter : fileFilters) removeChoosableFileFilter(fileFilter);
    addChoosableFileFilter(new DirectoryFilter(this));
    // Every earlier filter, including accept-all, has been removed.
    setFileSelectionMode(DIRECTORIES_ONLY);
  }
}
