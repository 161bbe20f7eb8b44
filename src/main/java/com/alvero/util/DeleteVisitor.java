/*
 * Deletes each file as it is visited and each directory on exit, after its contents have been
 * removed, so the directory is empty by then. A failed delete does not stop the walk; it only sets
 * the shared Result.
 */
package com.alvero.util;

import java.io.File;

final class DeleteVisitor extends FileVisitorAdapter {
  /**
   * Owned by the caller, who reads it after the walk; it is only ever set to true here.
   */
  final Result failure;

  public DeleteVisitor(Result failure) {
    this.failure = failure;
  }

  @Override
  public void onFile(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (!file.delete()) {
      failure.set(true);
    }
  }

  @Override
  public void onDirectoryExit(File dir) {
    if (dir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (!dir.delete()) {
      failure.set(true);
    }
  }
}
