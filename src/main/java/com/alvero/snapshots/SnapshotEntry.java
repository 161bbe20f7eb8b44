/*
 * Captures a snapshot file with its opened header, its SHA-256 digest and its modification time
 * when the entry is made. isCurrent compares that time with the file as it is now, so callers know
 * when to read the file again. The annotation is read once, in the constructor.
 */
package com.alvero.snapshots;

import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.snapshot.SnapshotHeader;
import com.alvero.util.Digests;

import java.io.File;
import java.io.IOException;

/**
 * A snapshot file found in one of the known snapshot directories, with its header and the digest
 * that tells whether a remote snapshot is already here.
 */
public final class SnapshotEntry implements SnapshotNode {
  public static final SnapshotEntry[] EMPTY = new SnapshotEntry[0];

  public final File file;
  public final SnapshotHeader info;
  public final long lastModified;
  public final String digest;
  private final String annotation;

  SnapshotEntry(File file, SnapshotHeader info, String digest) {
    this.file = file;
    this.info = info;
    this.lastModified = file.lastModified();
    this.digest = digest;
    String text;
    // Any failure while reading the annotation is caught, and the entry shows no annotation rather
    // than failing to build.
    try {
      text = SnapshotAnnotations.isAnnotatable(file) ? SnapshotAnnotations.readAnnotation(file) : null;
    } catch (Exception e) {
      text = null;
    }
    // null becomes "", so getDisplayName never returns null.
    this.annotation = text != null ? text : "";
  }

  static SnapshotEntry read(File file) throws IOException {
    // Opens the header and digests the whole file; an IOException from either makes read fail.
    return new SnapshotEntry(file, SnapshotHeader.open(file), Digests.sha256File(file));
  }

  /** The annotation stored in the file, "" when there is none. */
  public String getDisplayName() {
    return annotation;
  }

  public String getFileName() {
    return file.getName();
  }

  boolean isCurrent() {
    // False once the file is gone or its modification time differs from the one captured.
    return file.isFile() && file.lastModified() == lastModified;
  }
}
