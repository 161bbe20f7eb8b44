/*
 * File chooser filter that accepts directories, so the user can navigate, plus files recognized as
 * ZIP, gzipped snapshot, or snapshot or heap dump.
 */
package com.alvero.actions;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import com.alvero.util.FileUtils2;

final class SnapshotFileFilter extends FileFilter {
  @Override
  public boolean accept(File file) {
    return file.isDirectory() || FileUtils2.isZipFile(file) || FileUtils2.isGzippedSnapshotFile(file) || FileUtils2.isSnapshotOrHeapDumpFile(file);
  }

  @Override
  public String getDescription() {
    return "Snapshots (*.snapshot, *.hprof, *.bin, *.gz, *.zip)";
  }
}
