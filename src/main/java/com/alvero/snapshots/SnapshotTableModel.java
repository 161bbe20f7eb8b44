/*
 * Supplies the rows and columns of the local snapshot table. buildRows groups the manager's
 * snapshots by session id into the groups map and emits either one group row per session or that
 * session's entries directly. childrenOf, sizeOf and timeOf read that same map, so their answers
 * depend on the last rebuild. Four columns are defined, each pairing a comparator with a cell
 * renderer.
 */
package com.alvero.snapshots;


import com.alvero.util.collections.LongObjectMap;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.CollectionUtils;
import com.alvero.util.UnexpectedValueException;

import java.util.ArrayList;

import javax.annotation.Nonnull;

final class SnapshotTableModel extends FilteredTreeModel {
  /**
   * Maps a session id to its entries. It is cleared and refilled on each buildRows, and group rows
   * look up their members here by session id.
   */
  private final LongObjectMap<ArrayList<SnapshotEntry>> groups = new LongObjectMap<ArrayList<SnapshotEntry>>();
  /**
   * Read on every rebuild; the panel's checkbox changes it before asking the tree to refresh.
   */
  boolean groupBySession;

  public SnapshotTableModel(boolean groupBySession) {
    super(SnapshotNode.EMPTY);
    this.groupBySession = groupBySession;

    ArrayList<ColumnDefinition> columns = new ArrayList<>();
    columns.add(new ColumnDefinition("Name", new NameComparator(), new NameCell()));
    columns.add(new ColumnDefinition("Annotation", new AnnotationComparator(), new AnnotationCell(), "Free-form text description stored directly in the snapshot file"));
    // Taken after the first two columns are added, so the value passed to setColumns is 2.
    int columnCount = columns.size();
    columns.add(new ColumnDefinition("Time", new NodeTimeComparator(this), new TimeCell(this), "Snapshot creation date/time"));
    // Size compares by sizeOf, so group rows sort by the total size of their files.
    columns.add(new ColumnDefinition<SnapshotNode>("Size", (SnapshotNode o1, SnapshotNode o2) -> Assertions.compare(sizeOf(o1), sizeOf(o2)), new SizeCell(this), "Snapshot file size"));
    setColumns(columns, columnCount);
  }

  @Nonnull
  @Override
  protected SnapshotNode[] getRoots() {
    return buildRows();
  }

  @Nonnull
  protected SnapshotNode[] buildRows() {
    groups.clear();
    for (SnapshotEntry entry : SnapshotManager.getInstance().getSnapshots()) {
      long sessionId = entry.info.sessionId;
      CollectionUtils.getOrCreateList(groups, sessionId).add(entry);
    }
    final ArrayList<SnapshotNode> list = new ArrayList<>();
    groups.forEachEntry((key, value) -> {
      // A group row appears only when grouping is on, the session id is not 0 and the session has
      // at least two snapshots. A session with one file, or files with session id 0, are listed as
      // plain entries.
      if (groupBySession && key != 0 && value.size() > 1) {
        list.add(new SnapshotKey(value.get(0).info.sessionId, groupName(value)));
      } else {
        CollectionUtils.addAll(list, value);
      }
      return true;
    });
    return list.toArray(SnapshotNode.EMPTY);
  }

  @Nonnull
  @Override
  protected SnapshotNode[] computeChildren(@Nonnull Object parent) {
    return childrenOf((SnapshotNode) parent);
  }

  @Nonnull
  protected SnapshotNode[] childrenOf(@Nonnull SnapshotNode parent) {
    if (parent instanceof SnapshotKey) {
      final SnapshotKey key = (SnapshotKey) parent;
      final ArrayList<SnapshotEntry> list = groups.get(key.sessionId);
      // Group rows are created only for lists of two or more, so a smaller list here triggers an
      // assertion failure.
      if (list.size() <= 1) {
        Asserts.fail();
      }
      return list.toArray(new SnapshotEntry[0]);
    } else if (parent instanceof SnapshotEntry) {
      // Entries are leaves.
      return SnapshotEntry.EMPTY;
    } else {
      throw new UnexpectedValueException(parent);
    }
  }

  /**
   * Path component that identifies a row across rebuilds: the group's session id for groups, the
   * file for entries.
   */
  @Nonnull
  public Object keyOf(@Nonnull SnapshotNode node) {
    final Object path;
    if (node instanceof SnapshotKey) {
      path = ((SnapshotKey) node).sessionId;
    } else if (node instanceof SnapshotEntry) {
      path = ((SnapshotEntry) node).file;
    } else {
      path = node;
    }
    return path;
  }

  private static String groupName(ArrayList<SnapshotEntry> list) {
    if (list.size() <= 1) Asserts.fail();
    return list.get(0).info.sessionName;
  }

  long sizeOf(@Nonnull SnapshotNode node) {
    if (node instanceof SnapshotEntry) {
      SnapshotEntry entry = (SnapshotEntry) node;
      // File.length gives 0 for a file that no longer exists, so a missing file adds nothing.
      return entry.file.length();
    } else if (node instanceof SnapshotKey) {
      SnapshotKey key = (SnapshotKey) node;
      long sum = 0;
      // A group's size is the sum of its files, e.g. files of 3 MB and 5 MB give 8 MB.
      for (SnapshotEntry entry : groups.get(key.sessionId)) {
        sum += entry.file.length();
      }
      return sum;
    } else {
      return 0;
    }
  }

  long timeOf(@Nonnull SnapshotNode node) {
    if (node instanceof SnapshotEntry) {
      SnapshotEntry entry = (SnapshotEntry) node;
      return entry.lastModified;
    } else if (node instanceof SnapshotKey) {
      SnapshotKey key = (SnapshotKey) node;
      long latest = 0;
      // The loop keeps the smallest lastModified: for 300, 100, 200 it goes 300, 100, 100 and
      // returns 100.
      for (SnapshotEntry entry : groups.get(key.sessionId)) {
        long modified = entry.lastModified;
        if (latest == 0 || latest > modified) latest = modified;
      }
      return latest;
    } else {
      return 0;
    }
  }

  @Nonnull
  @Override
  public Object toPathComponent(@Nonnull Object node) {
    // Tree paths use keyOf rather than the node object itself.
    return keyOf((SnapshotNode) node);
  }
}
