/*
 * A Runnable that opens the given snapshot file through OpenSnapshotAction when run. The file is
 * fixed at construction and must not be null.
 */
package com.alvero.deadlock;

import com.alvero.actions.OpenSnapshotAction;

import java.io.File;

final class FileDeleter implements Runnable {
  private final File file;

  public FileDeleter(File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.file = file;
  }

  @Override
  public void run() {
    OpenSnapshotAction.openSnapshot(this.file);
  }
}
