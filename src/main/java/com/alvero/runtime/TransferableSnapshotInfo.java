/*
 * Immutable record of one remote snapshot file, set once by the constructor; callers compare
 * myDigest to decide whether the file needs to be copied.
 */
package com.alvero.runtime;

/**
 * A snapshot file in the profiled host's snapshot directory that the UI may transfer. The digest
 * names the file's identity (path, size and time), so a copy already known locally is skipped.
 */
public final class TransferableSnapshotInfo {
  public final String myFilePath;
  public final long mySize;
  public final long myLastModifiedMs;
  /**
   * Treated as opaque text; nothing here checks its format or recomputes it from the other fields.
   */
  public final String myDigest;

  public TransferableSnapshotInfo(String filePath, long size, long lastModifiedMs, String digest) {
    myFilePath = filePath;
    mySize = size;
    myLastModifiedMs = lastModifiedMs;
    myDigest = digest;
  }
}
