/*
 * Renders the name column of the local snapshot table. Group rows show a start icon and the group
 * name in header style. Entry rows show an "[Opened]" marker when the snapshot manager reports the
 * file open, then a file-type icon and the file name without its snapshot suffix. For the focused
 * cell, the file's canonical path is stored as the render state's payload.
 */
package com.alvero.snapshots;

import com.alvero.snapshot.SnapshotManager;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Icons;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;
import com.alvero.util.FileUtils2;
import com.alvero.util.UnexpectedValueException;

import java.io.File;

import javax.annotation.Nonnull;
import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

final class NameCell extends AbstractDataRenderer<SnapshotNode> {
  NameCell() {
  }

  @Override
  protected final void configure(@Nonnull final CellRenderState<? extends SnapshotNode> state) {
    final SnapshotNode value = state.value;
    if (value instanceof SnapshotKey) {
      SnapshotKey key = (SnapshotKey) value;
      addIcon(Icons.defaultStartIcon);
      addSpacing(Spacing.small);
      setAction(key.name, StyledColor.HEADER);
    } else if (value instanceof SnapshotEntry) {
      final SnapshotEntry entry = (SnapshotEntry) value;
      File file = entry.file;
      if (SnapshotManager.getInstance().isOpen(file)) {
        setAction("[Opened]", StyledColor.HIGHLIGHT);
        addSpacing(Spacing.small);
      }
      if (FileUtils2.isZipFile(file)) {
        // The system icon is fetched on first use and cached in a static field, so every zip file
        // after the first shows the icon obtained for the first one.
        Icon icon = folderIcon;
        if (icon == null) {
          folderIcon = icon = FileSystemView.getFileSystemView().getSystemIcon(file);
        }
        addIcon(icon);
      } else if (FileUtils2.isGzippedSnapshotFile(file)) {
        Icon icon = fileIcon;
        if (icon == null) {
          fileIcon = icon = FileSystemView.getFileSystemView().getSystemIcon(file);
        }
        addIcon(icon);
      } else {
        // Files that are neither zip files nor gzipped snapshots get an icon chosen from the
        // entry's info.
        addIcon(Icons.iconFor(entry.info));
      }
      addSpacing(Spacing.small);
      addText(FileUtils2.stripSnapshotSuffix(entry.file.getName()));
      if (state.focused) {
        state.payload = FileUtils2.canonicalPath(file);
      }
    } else {
      throw new UnexpectedValueException(value);
    }
  }

  /**
   * Static caches shared by all NameCell instances, null until first needed.
   */
  private static Icon folderIcon;
  private static Icon fileIcon;
}
