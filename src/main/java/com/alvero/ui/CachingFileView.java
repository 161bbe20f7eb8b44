/*
 * Supplies chooser icons and caches them per file. Snapshot and heap dump files get a memory or
 * CPU icon chosen from their header; other files get the system icon.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotHeader;
import com.alvero.util.FileUtils2;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

public final class CachingFileView extends FileView {
  public CachingFileView(RememberingFileChooser iconCache) {
    this.iconCache = iconCache;
  }

  final RememberingFileChooser iconCache;

  @Override
  public Icon getIcon(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    FileSystemView fileSystemView = FileSystemView.getFileSystemView();

    // Directories bypass the cache and get a fresh system icon on every call.
    if (file.isDirectory()) return fileSystemView.getSystemIcon(file);

    Icon icon = iconCache.iconCache.get(file);
    if (icon == null) {
      if (FileUtils2.isSnapshotOrHeapDumpFile(file)) {
        try {
          SnapshotHeader header = SnapshotHeader.open(file);

          icon = IconCache.loadIcon(header.isMemorySnapshot() ? "/memory.png" : "/cpu.png");
        } catch (Exception e) {
          // An unreadable or malformed header falls back to the system icon, which is then cached
          // like any other result.
          icon = fileSystemView.getSystemIcon(file);
        }
      } else {
        icon = fileSystemView.getSystemIcon(file);
      }
      iconCache.iconCache.put(file, icon);
    }
    return icon;
  }
}
