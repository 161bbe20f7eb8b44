/*
 * Keeps the list of remote snapshots and returns all of them as roots. Its Name, Time and Size
 * columns each pair a comparator with a cell renderer.
 */
package com.alvero.snapshots;

import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Assertions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Flat model of the remote snapshots offered for transfer: one row a file.
 */
final class RemoteSnapshotTableModel extends FilteredTreeModel<TransferableSnapshotInfo> {
  final List<? extends TransferableSnapshotInfo> snapshots;

  RemoteSnapshotTableModel(@Nonnull List<? extends TransferableSnapshotInfo> snapshots) {
    // The superclass gets an empty array, and rows come from getRoots, which reads snapshots.
    super(new TransferableSnapshotInfo[0]);
    this.snapshots = snapshots;

    ArrayList<ColumnDefinition> columns = new ArrayList<>();
    columns.add(new ColumnDefinition("Name", new PathComparator(), new RemoteLocationCell()));
    columns.add(new ColumnDefinition("Time", new TimeComparator(), new RemoteTimeCell(), "Snapshot file modification date/time"));
    // Size is sorted by comparing mySize directly in a lambda.
    columns.add(new ColumnDefinition<TransferableSnapshotInfo>("Size", (TransferableSnapshotInfo o1, TransferableSnapshotInfo o2) -> Assertions.compare(o1.mySize, o2.mySize), new RemoteSizeCell(this), "Snapshot file size"));
    setColumns(columns, 0);
  }

  @Nonnull
  @Override
  protected TransferableSnapshotInfo[] getRoots() {
    // A new array is built on each call, so changes to the list appear the next time the roots are
    // read.
    return snapshots.toArray(new TransferableSnapshotInfo[0]);
  }
}
