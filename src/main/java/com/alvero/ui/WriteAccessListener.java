/*
 * File visitor for the write-access check. It tests every visited file and directory, and on the
 * first path that cannot be written it stores that file in the holder and calls stop.
 */
package com.alvero.ui;

import com.alvero.util.BaseFileVisitor;
import com.alvero.util.ObjectRef;

import java.io.File;

import org.jetbrains.annotations.NotNull;

final class WriteAccessListener extends BaseFileVisitor {
  @NotNull
  final ObjectRef resultHolder;

  public WriteAccessListener(final ObjectRef resultHolder)
  {
    this.resultHolder = resultHolder;
  }

  @Override
  public void visitFile(@NotNull final File file) {
    checkWritable(file);
  }

  @Override
  public void visitDirectory(@NotNull final File file) {
    checkWritable(file);
  }

  private void checkWritable(@NotNull
                             final File file) {
    // paths containing "jre64" are not checked
    if (file.getAbsolutePath().contains("jre64")) {
      return;
    }

    // If every path is writable, this visitor never sets the holder, and findWriteAccessProblem
    // then reports no problem.
    if (!file.canWrite()) {
      resultHolder.setValue(file);
      stop();
    }
  }
}
