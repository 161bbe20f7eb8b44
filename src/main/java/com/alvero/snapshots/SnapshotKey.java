/*
 * Immutable pair of session id and name. It defines no equals or hashCode, so instances compare by
 * identity.
 */
package com.alvero.snapshots;

/** The group row of the snapshots of one session: its session id and name. */
final class SnapshotKey implements SnapshotNode {
  final long sessionId;
  final String name;

  SnapshotKey(long sessionId, String name) {
    this.sessionId = sessionId;
    this.name = name;
  }
}
