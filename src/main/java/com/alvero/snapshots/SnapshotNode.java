/*
 * Marker interface with no methods; EMPTY is a shared zero-length array.
 */
package com.alvero.snapshots;

/** A row of the snapshot list: a snapshot file, or the group of one session's files. */
public interface SnapshotNode {
  SnapshotNode[] EMPTY = new SnapshotNode[0];
}
