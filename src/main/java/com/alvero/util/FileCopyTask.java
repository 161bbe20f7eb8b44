/*
 * Copies an open input stream into a target file by opening an output stream here and handing it,
 * with a StreamCopyTask, to FileUtils2.closeAfter.
 */
package com.alvero.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

final class FileCopyTask implements IoTask
{
  final FileInputStream source;
  final File target;

  FileCopyTask(final File target, final FileInputStream source) {
    this.target = target;
    this.source = source;
  }

  @Override
  public void run() throws FileNotFoundException {
    // If the file cannot be opened, the FileNotFoundException is thrown before any copying starts.
    final FileOutputStream out = new FileOutputStream(this.target);
    FileUtils2.closeAfter(out, new StreamCopyTask(this, out));
  }
}
