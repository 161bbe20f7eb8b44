/*
 * Ties closing a RandomAccessFile to the lifetime of this holder through Cleaner, so the holder,
 * not just the file, must stay reachable while the file is in use.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.Cleaner;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileCloser {
  final RandomAccessFile file;

  public FileCloser(RandomAccessFile file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.file = file;

    // Closes the file once this holder becomes unreachable
    Cleaner.register(this, () -> {
      try {
        file.close();
      } catch (IOException ignored) {
      }
    });
  }
}
