package com.alvero.snapshots;

/** The group row of the snapshots of one session: size holds the session id, name its name. */
final class SnapshotKey implements SnapshotNode {
  final long size;
  final String name;

  SnapshotKey(long sessionId, String name) {
    this.size = sessionId;
    this.name = name;
  }
}
