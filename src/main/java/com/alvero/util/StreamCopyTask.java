/*
 * When run, copies the parent FileCopyTask's source stream into the given output stream through
 * FileUtils.copy.
 */
package com.alvero.util;

import java.io.FileOutputStream;
import java.io.IOException;

class StreamCopyTask implements IoTask
{
  final FileCopyTask parent;
  final FileOutputStream out;

  StreamCopyTask(final FileCopyTask parent, final FileOutputStream out) {
    this.parent = parent;
    this.out = out;
  }

  @Override
  public void run() throws IOException {
    // The source is read through the parent rather than stored here.
    FileUtils.copy(this.parent.source, this.out);
  }
}
